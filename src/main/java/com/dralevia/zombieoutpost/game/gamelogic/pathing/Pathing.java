/*
 * Builds and queries a grid pathfinding graph for the map. load creates one GridLocation per cell
 * in a fixed window and blocks the cells flagged in the collision map. makeConnections then links
 * each pair of orthogonal neighbours both ways, unless a segment collider crosses the line between
 * their centres, so colliders must be added before it runs. processStations blocks extra cells
 * under slot and station objects, and removeCollisionsFromNonCollisionMap clears every block not
 * taken from the collision map and reconnects. The remaining methods find cells, cast grid rays
 * along a Bresenham line, and place worker boxes on nearby reachable cells.
 */
package com.dralevia.zombieoutpost.game.gamelogic.pathing;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.ai.utils.Collision;
import com.badlogic.gdx.ai.utils.Ray;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.SceneDataParsed;
import com.dralevia.zombieoutpost.game.data.SlotData;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.people.WorkerBox;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.RendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpriteRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class Pathing implements EventListener {

	/**
	 * Static scratch output for Intersector; only the true/false result of a segment test is used.
	 */
	private static Vector2 tmp = new Vector2();

	/**
	 * Fill colour for blocked cells in debugRender; the last two hex digits are alpha, so what
	 * lies beneath stays visible.
	 */
	private static Color redTransparent = Color.valueOf("#ff000050");

	private boolean pathDebug;

	private WorldGraph worldGraph;

	/**
	 * Cells keyed by x, then by y; filled by load and read by makeConnections.
	 */
	private IntMap<IntMap<GridLocation>> locationsMap = new com.badlogic.gdx.utils.IntMap<>();
	/**
	 * Cells currently drawn as blocked; load and processStations add to it,
	 * removeCollisionsFromNonCollisionMap removes from it.
	 */
	private Array<GridLocation> liveCollisionObjects = new Array<>();
	private Array<GridLocation> getLiveBoxObjects = new Array<>();

	/**
	 * Wall segments in world units that stop neighbour links whose centre-to-centre line crosses
	 * them.
	 */
	private Array<Segment> colliders = new Array<>();

	public WorldGraph getWorldGraph () {
		return worldGraph;
	}

	/**
	 * With integer division the window spans x from -12 to 11 and y from -45 to 44, giving 24 by
	 * 90 cells.
	 */
	int mapWidth = 25;
	int mapHeight = 90;
	/**
	 * Reused output list for hitCollision; its vectors go back to the pool on the next call.
	 */
	private Array<Vector2> outCells = new Array<>();

	/**
	 * Needs an EventModule registered with API before construction.
	 */
	public Pathing() {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
		worldGraph = new WorldGraph();
	}

	public boolean isPathDebug () {
		return pathDebug;
	}

	public void setPathDebug (boolean pathDebug) {
		this.pathDebug = pathDebug;
	}

	private PoolWithBookkeeping<Vector2> vector2Pool = new PoolWithBookkeeping<Vector2>("Breshenehampool") {
		@Override
		protected Vector2 newObject () {
			return new Vector2();
		}
	};

	public Array<GridLocation> getLiveCollisionObjects () {
		return liveCollisionObjects;
	}

	public Array<GridLocation> getGetLiveBoxObjects () {
		return getLiveBoxObjects;
	}

	/**
	 * Colliders are kept, so clearColliders has to be called separately if the walls change.
	 */
	public void reset () {
		worldGraph = new WorldGraph();
		locationsMap.clear();
		liveCollisionObjects.clear();
	}

	/**
	 * The map is keyed by x, then y; a cell is blocked only where the stored value is TRUE, and a
	 * missing column or row leaves it open.
	 */
	public void load (IntMap<IntMap<Boolean>> map) {
		for (int i = -mapWidth / 2; i < mapWidth / 2; i++) {
			for (int j = -mapHeight / 2; j < mapHeight / 2; j++) {
				boolean hasInIt = map.containsKey(i) && map.get(i).get(j, false) == Boolean.TRUE;
				GridLocation gridLocation = new GridLocation(i, j);

				if (hasInIt) {
					gridLocation.setTraversable(false);
					// Marks the block as coming from the collision map, so
					// removeCollisionsFromNonCollisionMap leaves it blocked.
					gridLocation.setFromCollisionTexture(true);
					liveCollisionObjects.add(gridLocation);
				}

				if (!locationsMap.containsKey(i)) {
					locationsMap.put(i, new IntMap<GridLocation>());
				}
				locationsMap.get(i).put(j, gridLocation);

				worldGraph.addLocation(gridLocation);
			}
		}
	}

	/**
	 * Each cell links only to its right and upper neighbour, which covers every orthogonal pair
	 * once; the guards stop at column 11 and row 44 so x+1 and y+1 stay inside the window. Links
	 * are made whatever the traversable flag says.
	 */
	public void makeConnections () {
		for (int x = -mapWidth / 2; x < mapWidth / 2; x++) {
			for (int y = -mapHeight / 2; y < mapHeight / 2; y++) {
				if (x < mapWidth / 2 - 1) {
					connectIfHas(x, y, x+1, y, locationsMap);
				}
				if (y < mapHeight / 2 - 1) {
					connectIfHas(x, y, x, y+1, locationsMap);
				}
			}
		}
	}

	/**
	 * Example: cells (0,0) and (1,0) test the line (0.5,0.5)-(1.5,0.5); a collider from (1,0) to
	 * (1,1) crosses it at x=1, so no link is made.
	 */
	private void connectIfHas(int x1, int y1, int x2, int y2, IntMap<IntMap<GridLocation>> locations) {
		if (!locations.containsKey(x1)) return;
		if (!locations.containsKey(x2)) return;
		if (!locations.get(x1).containsKey(y1)) return;
		if (!locations.get(x2).containsKey(y2)) return;

		for (Segment segment: colliders) {
			if (segment.intersects(x1+0.5f, y1+0.5f, x2+0.5f, y2+0.5f)) {
				return;
			}
		}

		// Two directed connections, so a path can run either way between the cells.
		worldGraph.connectLocations(locations.get(x1).get(y1), locations.get(x2).get(y2));
		worldGraph.connectLocations(locations.get(x2).get(y2), locations.get(x1).get(y1));
	}

	/**
	 * Expects shapeRenderer to be begun in Line mode. It switches to Filled for the blocked cells
	 * and colliders, then begins Line again so the caller can keep drawing.
	 */
	public void debugRender (ShapeRenderer shapeRenderer) {

		Array<Connection<GridLocation>> connections = worldGraph.getConnections();
		Array<GridLocation> locations = worldGraph.getLocations();

		shapeRenderer.setColor(Color.WHITE);

		for (GridLocation gridLocation : locations) {
			if(gridLocation.isTraversable()) {
				shapeRenderer.setColor(Color.WHITE);
			} else {
				shapeRenderer.setColor(Color.RED);
			}

			shapeRenderer.circle(gridLocation.getX() + 0.5f, gridLocation.getY() + 0.5f, 0.2f, 20);
		}

		shapeRenderer.setColor(Color.RED);

		for (Connection<GridLocation> connection : connections) {
			GridLocation toNode = connection.getToNode();
			GridLocation fromNode = connection.getFromNode();

			shapeRenderer.line(fromNode.getX() + 0.5f, fromNode.getY() + 0.5f, toNode.getX() + 0.5f, toNode.getY() + 0.5f);
		}

		shapeRenderer.end();

		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

		for (GridLocation gridLocation : liveCollisionObjects) {
			shapeRenderer.setColor(redTransparent);
			shapeRenderer.rect(gridLocation.getX(), gridLocation.getY(), 1, 1);
		}

		for (Segment segment : colliders) {
			shapeRenderer.setColor(Color.PURPLE);
			shapeRenderer.rectLine(segment.p1.x, segment.p1.y, segment.p2.x, segment.p2.y, 0.15f);
		}

		shapeRenderer.end();
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
	}

	/**
	 * Linear scan of every location, so each call costs one pass over the grid; returns null for
	 * coordinates outside the loaded window.
	 */
	public GridLocation findLocationAt (int x, int y) {
		for (GridLocation gridLocation : worldGraph.getLocations()) {
			if (MathUtils.isEqual(gridLocation.getX(), x) && MathUtils.isEqual(gridLocation.getY(), y)) {
				return gridLocation;
			}
		}
		return null;
	}

	/**
	 * Nearest cell by distance from its centre; on a tie the first cell in graph order wins.
	 */
	public GridLocation findClosetLocation (float x, float y) {

		float distance = Float.MAX_VALUE;
		GridLocation selectedLocation = null;

		for (GridLocation gridLocation : worldGraph.getLocations()) {
			float dst = Vector2.dst(gridLocation.getX()+0.5f, gridLocation.getY()+0.5f, x, y);
			if (dst < distance) {
				distance = dst;
				selectedLocation = gridLocation;
			}
		}

		return selectedLocation;
	}

	public GridLocation findClosetPathableLocation (LocationWithFloat worker) {
		return findClosetPathableLocation(worker.getWorldX(), worker.getWorldY());
	}

	/**
	 * Same search as findClosetLocation, but it skips blocked cells and returns null when none are
	 * traversable.
	 */
	public GridLocation findClosetPathableLocation (float x, float y) {

		float distance = Float.MAX_VALUE;
		GridLocation selectedLocation = null;

		for (GridLocation gridLocation : worldGraph.getLocations()) {
			if(!gridLocation.isTraversable()) continue;

			float dst = Vector2.dst(gridLocation.getX()+0.5f, gridLocation.getY()+0.5f, x, y);
			if (dst < distance) {
				distance = dst;
				selectedLocation = gridLocation;
			}
		}

		return selectedLocation;
	}

	/**
	 * Blocks the cell under the bottom edge of each slot's main object and of each of its
	 * stations; every such position is expected to fall on a loaded cell.
	 */
	public void processStations(SceneDataParsed sceneDataParsed) {
		Array<SlotData> slotData = sceneDataParsed.getSlotData();
		for (SlotData data : slotData) {
			data.getMainLocation();
			GameObject mainLocationGameObject = data.getMainLocationGameObject();
			TransformComponent mainLocationComponent = mainLocationGameObject.getComponent(TransformComponent.class);

			float mainBottomY = getBottomY(mainLocationGameObject);

			// Example: x 3.7 and bottom y -0.2 floor to cell (3,-1).
			GridLocation mainGridLoc = findLocationAt(MathUtils.floor(mainLocationComponent.worldPosition.x), MathUtils.floor(mainBottomY));

			// lets make a wall piece there
			mainGridLoc.setTraversable(false);
			// fromCollisionTexture stays false here, so removeCollisionsFromNonCollisionMap will
			// reopen this cell.
			liveCollisionObjects.add(mainGridLoc);

			Array<StationData> stations = data.getStations();
			for (StationData station : stations) {
				GameObject gameObjectReference = station.getGameObjectReference();
				TransformComponent stationComponent = gameObjectReference.getComponent(TransformComponent.class);

				float stationBottomY = getBottomY(gameObjectReference);

				GridLocation gridLocation = findLocationAt(MathUtils.floor(stationComponent.worldPosition.x), MathUtils.floor(stationBottomY));

				// lets make a wall piece there
				gridLocation.setTraversable(false);
				liveCollisionObjects.add(gridLocation);
			}
		}
	}

	/**
	 * For a sprite, the bottom edge is the world y minus half the scaled height: y 5, size.y 2 and
	 * scale 1.5 give 5 - 1.5 = 3.5. Other renderers give the centre y, and an object with neither
	 * renderer nor transform gives 0.
	 */
	private static float getBottomY (GameObject gameObject) {
		if (gameObject.hasComponentType(RendererComponent.class)) {
			RendererComponent component = gameObject.getComponentAssignableFrom(RendererComponent.class);
			TransformComponent transformComponent = gameObject.getComponent(TransformComponent.class);

			float y = transformComponent.worldPosition.y;

			if (component instanceof SpriteRendererComponent) {
				SpriteRendererComponent spriteRendererComponent = (SpriteRendererComponent)component;

				y-= (spriteRendererComponent.size.y * transformComponent.worldScale.y) / 2f;
			}

			return y;
		} else {
			if (gameObject.hasComponent(TransformComponent.class)) {
				return gameObject.getComponent(TransformComponent.class).worldPosition.y;
			}
		}
		return 0;
	}

	/**
	 * Reopens station and slot cells and rebuilds links so paths pass through them again.
	 */
	public void removeCollisionsFromNonCollisionMap () {
		for (GridLocation gridLocation : worldGraph.getLocations()) {
			if(!gridLocation.isFromCollisionTexture()) {
				gridLocation.setTraversable(true);
				liveCollisionObjects.removeValue(gridLocation, true);
			}
		}

		makeConnections();
	}

	/**
	 * Integer Bresenham walk that includes both end cells. Vectors from the previous call are
	 * freed first, so callers must not keep them. Example: (0,0) to (3,1) yields (0,0), (1,0),
	 * (2,1), (3,1).
	 */
	public static Array<Vector2> getCellsBetweenPoints (Array<Vector2> outCells, PoolWithBookkeeping<Vector2> vector2Pool, Vector2 startPoint, Vector2 endPoint) {
		vector2Pool.freeAll(outCells);
		outCells.clear();


		// Coordinates are floored, so negative values map to the cell that contains them.
		int x0 = MathUtils.floor(startPoint.x);
		int y0 = MathUtils.floor(startPoint.y);
		int x1 = MathUtils.floor(endPoint.x);
		int y1 = MathUtils.floor(endPoint.y);


		int dx = Math.abs(x1 - x0);
		int dy = Math.abs(y1 - y0);

		int sx = x0 < x1 ? 1 : -1;
		int sy = y0 < y1 ? 1 : -1;

		int err = dx - dy;
		int e2;

		// When both axes step in one pass the move is diagonal, so a cell touched only at a corner
		// is not listed.
		while (!(x0 == x1 && y0 == y1)) {
			outCells.add(vector2Pool.obtain().set(x0, y0));
			e2 = 2 * err;
			if (e2 > -dy) {
				err = err - dy;
				x0 = x0 + sx;
			}
			if (e2 < dx) {
				err = err + dx;
				y0 = y0 + sy;
			}
		}
		outCells.add(vector2Pool.obtain().set(x0, y0));

		return outCells;
	}

	/**
	 * The first blocked cell along the walk counts as the hit, including the start cell itself.
	 * Cells outside the window are skipped. On a miss it returns false and leaves outCollision
	 * untouched.
	 */
	public boolean hitCollision (Collision<Vector2> outCollision, Ray<Vector2> ray) {
		Array<Vector2> cellsBetweenPoints = getCellsBetweenPoints(outCells, vector2Pool, ray.start, ray.end);

		for (Vector2 cellToCheck : cellsBetweenPoints) {
			GridLocation grid = findLocationAt(MathUtils.floor(cellToCheck.x), MathUtils.floor(cellToCheck.y));
			if (grid != null) {
				if(!grid.isTraversable()) {
					// Each normal axis points to the ray start's side of the cell centre, so after
					// nor() the normal is always diagonal, such as (0.707,0.707).
					if (ray.start.y > grid.y + 0.5f) {
						outCollision.normal.y = 1;
					} else {
						outCollision.normal.y = -1;
					}
					if (ray.start.x > grid.x + 0.5f) {
						outCollision.normal.x = 1;
					} else {
						outCollision.normal.x = -1;
					}
					outCollision.normal.nor();

					// The reported point is the cell centre, not where the ray enters the cell.
					outCollision.point.set(grid.x + 0.5f, grid.y + 0.5f);

					return true;
				}
			}

		}

		return false;
	}

	/**
	 * Points are copied into new vectors; only connections built by a later makeConnections call
	 * see the new wall.
	 */
	public void addCollider (Vector2 point1, Vector2 point2) {
		Segment segment = new Segment();
		segment.p1.set(point1);
		segment.p2.set(point2);

		colliders.add(segment);
	}

	public void clearColliders () {
		colliders.clear();
	}

	public class Segment {
		public Vector2 p1 = new Vector2();
		public Vector2 p2 = new Vector2();

		/**
		 * The second coordinate pair is the other endpoint of the tested segment, not a direction.
		 */
		public boolean intersects (float ox, float oy, float dx, float dy) {
			return Intersector.intersectSegments(p1.x, p1.y, p2.x, p2.y, ox, oy, dx, dy, tmp);
		}
	}

	/**
	 * Scans a 7 by 7 block around the worker's cell and keeps the free cell nearest by squared
	 * distance. The farthest cell is at 18, below the starting bound of 100, so any free cell
	 * wins. Ties go to the first cell in y-then-x order. With no free cell, the box goes 100 cells
	 * off on each axis.
	 */
	public void getFreeBoxPosition (WorkerBox workerBox, LocationWithFloat workerLocation) {

		int startX = workerLocation.x;
		int startY = workerLocation.y;

		float lowestDistance = 100;

		int bestX = startX + 100;
		int bestY = startY + 100;

		for (int y = -3; y <= 3; y++) {
			for (int x = -3; x <= 3; x++) {

				int cellX = startX + x;
				int cellY = startY + y;

				if (isLocFreeForBox(cellX, cellY, workerLocation)) {
					float currentDistance = Vector2.dst2(cellX, cellY, startX, startY);

					if (currentDistance < lowestDistance) {
						lowestDistance = currentDistance;
						bestX = cellX;
						bestY = cellY;
					}
				}

			}
		}
		// The crate is centred horizontally in the cell and rests on its bottom edge.
		workerBox.getCrate().getComponent(TransformComponent.class).position.set(bestX + 0.5f, bestY);

		workerBox.setGridLoc(bestX, bestY);
	}

	/**
	 * A cell already recorded by any worker box, this one included, is refused. The worker's own
	 * cell is otherwise always accepted. Any other cell must exist, be traversable, and lie within
	 * a path of at most 10 nodes from the worker.
	 */
	private boolean isLocFreeForBox (int x, int y, LocationWithFloat workerLocation) {

		World world = API.get(World.class);

		for (WorkerBox worker : world.getPeopleSystem().getWorkerBoxes()) {
			if (worker.getGridLocX() == x && worker.getGridLocY() == y) {
				return false;
			}
		}

		LocationWithFloat loc = new LocationWithFloat(x + 0.5f, y + 0.5f);

		if (workerLocation.x == x && workerLocation.y == y) return true;
		GridLocation cell = findLocationAt(x, y);
		if (cell == null || !cell.isTraversable()) return false;

		GraphPath<GridLocation> path = getWorldGraph().findPath(findClosetPathableLocation(loc), findClosetPathableLocation(workerLocation));
		// An empty path means the two cells are not connected.
		if (path.getCount() == 0) return false;

		if (path.getCount() <= 10) {
			return true;
		}

		return false;
	}

	public void removeBoxPosition (WorkerBox box) {

	}
}
