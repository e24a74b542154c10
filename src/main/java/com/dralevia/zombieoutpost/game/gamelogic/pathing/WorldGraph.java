/*
 * Holds a grid graph for A* path finding. addLocation gives each location a sequential index,
 * connectLocations records one-way links between traversable locations, and findPath runs the
 * library's indexed A* over them with a LocationHeuristic. Locations must be added through
 * addLocation before any search, because the finder sizes its node records from getNodeCount and
 * finds each node by the index stored on it.
 */
package com.dralevia.zombieoutpost.game.gamelogic.pathing;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.ai.pfa.indexed.IndexedAStarPathFinder;
import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class WorldGraph implements IndexedGraph<GridLocation> {
	/**
	 * Next index to hand out, which also serves as the node count.
	 */
	private int nodeIndexCounter = 0;
	private LocationHeuristic locationHeuristic = new LocationHeuristic();

	private Array<GridLocation> locations = new Array<GridLocation>();
	private Array<Connection<GridLocation>> connections = new Array<Connection<GridLocation>>();
	private ObjectMap<GridLocation, Array<Connection<GridLocation>>> connectionMap = new ObjectMap<GridLocation, Array<Connection<GridLocation>>>();
	/**
	 * Returned for nodes with no outgoing links, so callers never receive null.
	 */
	private Array<Connection<GridLocation>> emptyConnections = new Array<Connection<GridLocation>>();

	public Array<GridLocation> getLocations () {
		return locations;
	}

	public Array<Connection<GridLocation>> getConnections () {
		return connections;
	}

	/**
	 * Indices follow call order (0, 1, 2, ...); adding the same location twice gives it a new
	 * index and counts it twice.
	 */
	public void addLocation (GridLocation gridLocation) {
		gridLocation.setIndex(nodeIndexCounter);
		nodeIndexCounter++;
		locations.add(gridLocation);
	}

	/**
	 * Records only the A-to-B direction, so a two-way link needs two calls; nothing is stored if
	 * either end is not traversable.
	 */
	public void connectLocations (GridLocation locationA, GridLocation locationB) {
		if (!locationA.isTraversable()) {
			return;
		}
		if (!locationB.isTraversable()) {
			return;
		}
		Connection<GridLocation> connection = new LocationConnection(locationA, locationB);
		if (!connectionMap.containsKey(locationA)) {
			connectionMap.put(locationA, new Array<Connection<GridLocation>>());
		}
		// Duplicates are checked with equals rather than identity before the link is stored in
		// both the per-node list and the full list.
		if (!connectionMap.get(locationA).contains(connection, false)) {
			connectionMap.get(locationA).add(connection);
			connections.add(connection);
		}
	}

	@Override
	public int getIndex (GridLocation node) {
		return node.getIndex();
	}

	@Override
	public int getNodeCount () {
		return nodeIndexCounter;
	}

	@Override
	public Array<Connection<GridLocation>> getConnections (GridLocation fromNode) {
		if (connectionMap.containsKey(fromNode))
			return connectionMap.get(fromNode);
		else return emptyConnections;
	}

	/**
	 * Builds a new path and finder on each call and ignores the search's boolean result, so a
	 * start and goal with no route come back as an empty path.
	 */
	public GraphPath<GridLocation> findPath (GridLocation start, GridLocation goal) {
		GraphPath<GridLocation> path = new DefaultGraphPath<GridLocation>();
		IndexedAStarPathFinder<GridLocation> pathFinder = new IndexedAStarPathFinder<GridLocation>(this);

		pathFinder.searchNodePath(start, goal, locationHeuristic, path);
		return path;
	}
}
