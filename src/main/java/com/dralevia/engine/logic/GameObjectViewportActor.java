/*
 * A scene2d Table that renders a GameObject hierarchy into its own on-screen rectangle through a
 * separate ExtendViewport. act advances the renderer with the scaled delta, then works out the
 * actor's stage-space bounds and their screen-pixel projection. draw uses those cached values to
 * set the GL viewport and point the batch at the virtual camera shifted by cameraOffset, renders
 * the hierarchy, and then restores the batch matrices, the shader and the stage viewport before
 * drawing the table's children. getUiPosition and worldToActorCoords map world points into the
 * actor's rectangle through the same virtual camera.
 */
package com.dralevia.engine.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dralevia.engine.render.PolygonSpriteBatchMultiTextureMULTIBIND;
import com.dralevia.engine.talos.GameObjectRendererPMA;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.GameObjectRenderer;
import com.lorbenia.talos.runtime.scene.components.CameraComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;
import com.lorbenia.talos.runtime.scene.render.RenderState;

public class GameObjectViewportActor extends Table {

	/**
	 * Subtracted from the camera position only while draw runs, and the position is restored
	 * afterwards, so it pans the picture without permanently moving the camera.
	 */
	private final Vector2 cameraOffset = new Vector2();

	public GameObject getGameObject () {
		return gameObject;
	}

	public Viewport getVirtualViewport () {
		return virtualViewport;
	}

	/**
	 * Hold the batch's own matrices so draw can put them back after rendering with the virtual
	 * camera.
	 */
	private final Matrix4 cacheProjection = new Matrix4();
	private final Matrix4 cacheTransform = new Matrix4();
	private final Vector2 vector2 = new Vector2();
	private final Vector3 vector3 = new Vector3();
	/**
	 * Multiplies the delta given to children and to the renderer: 0 freezes the scene, 2 runs it
	 * at double speed.
	 */
	private float deltaScale = 1f;
	private final Vector3 cachedCameraPos = new Vector3();

	/**
	 * Stage-space origin and size computed in act; draw casts targetWidth and targetHeight to int
	 * for the virtual viewport.
	 */
	float startX, startY, targetWidth, targetHeight;

	private GameObject gameObject;

	private final GameObjectRenderer gameObjectRenderer;
	private Viewport virtualViewport;

	private final RenderState renderState;

	/**
	 * Screen-pixel corners from the stage viewport's projection, used by draw as the glViewport
	 * rectangle.
	 */
	private int screenStartX;
	private int screenStartY;
	private int screenEndX;
	private int screenEndY;

	public Vector2 getCameraOffset () {
		return cameraOffset;
	}

	public float getDeltaScale () {
		return deltaScale;
	}

	public void setDeltaScale (float deltaScale) {
		this.deltaScale = deltaScale;
	}

	public GameObjectViewportActor (GameObject gameObject) {
		this(gameObject, new GameObjectRendererPMA());
	}

	public GameObjectViewportActor (GameObject gameObject, GameObjectRenderer gameObjectRenderer) {
		this.gameObject = gameObject;
		this.gameObjectRenderer = gameObjectRenderer;

		// check if we have a camera and use that
		float width = 10;
		float height = 10;

		Vector3 vector3 = new Vector3();

		// If a child named "camera" exists, its CameraComponent size becomes the virtual world
		// size; otherwise the world is 10 by 10 units.
		GameObject childByName = this.gameObject.getChildByName("camera", false);
		if (childByName != null) {
			CameraComponent cameraComponent = childByName.getComponent(CameraComponent.class);
			TransformComponent transformComponent = childByName.getComponent(TransformComponent.class);

			Vector2 size = cameraComponent.size;

			vector3.set(transformComponent.worldPosition.x, transformComponent.worldPosition.y, 0);

			width = size.x;
			height = size.y;
		}

		this.virtualViewport = new ExtendViewport(width, height);

		renderState = new RenderState();
	}

	/**
	 * Refreshes the renderer with a zero delta, so state updates without time passing; it does
	 * nothing when gameObject is null.
	 */
	public void updateGoRenderer () {
		if (gameObject != null) {
			gameObjectRenderer.update(gameObject, 0f);
		}
	}

	@Override
	public void act (float delta) {
		super.act(delta * deltaScale);
		Stage stage = getStage();
		// Without a stage nothing is updated, so draw keeps the bounds from the last act.
		if (stage == null) return;

		gameObjectRenderer.update(gameObject, delta * deltaScale);

		// set by stage coords
		vector2.set(this.getX(), this.getY());
		localToStageCoordinates(vector2);
		startX = vector2.x;
		startY = vector2.y;
		vector2.set(this.getWidth(), this.getHeight());
		localToStageCoordinates(vector2);
		float endX = vector2.x;
		float endY = vector2.y;

		// Size is the stage-space distance between the two converted points.
		targetWidth = endX - startX;
		targetHeight = endY - startY;

		// reverse engineer set coords for the target size
		stage.getViewport().project(vector2.set(startX, startY));
		// The int casts truncate, so a projected 12.9 becomes pixel 12.
		screenStartX = (int)vector2.x;
		screenStartY = (int)vector2.y;

		vector2.set(startX + targetWidth, startY + targetHeight);
		stage.getViewport().project(vector2);
		screenEndX = (int)vector2.x;
		screenEndY = (int)vector2.y;
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		cacheProjection.set(batch.getProjectionMatrix());
		cacheTransform.set(batch.getTransformMatrix());

		ShaderProgram shader = batch.getShader();
		// A null shader makes the batch use its default shader while the hierarchy renders.
		batch.setShader(null);

		Camera camera = virtualViewport.getCamera();

		cachedCameraPos.set(camera.position);

		camera.position.x = camera.position.x - cameraOffset.x;
		camera.position.y = camera.position.y - cameraOffset.y;

		camera.update();

		// ExtendViewport recomputes its world size to match the target's aspect ratio.
		virtualViewport.update((int) targetWidth, (int) targetHeight);

		// Example: start (100, 50) and end (400, 250) give a 300 by 200 pixel viewport at (100,
		// 50).
		Gdx.gl.glViewport(screenStartX, screenStartY, screenEndX - screenStartX, screenEndY - screenStartY);
		batch.setProjectionMatrix(virtualViewport.getCamera().combined);

		// flag all dirty
		gameObject.hierarchyDirty = true;

		drawGameObject(batch, gameObject);

		// Restoring the position stops cameraOffset from building up frame after frame; the
		// combined matrix keeps the offset until the next camera update.
		camera.position.set(cachedCameraPos);

		// Flush while the actor's GL viewport is still set so pending vertices land inside its
		// rectangle.
		batch.flush();

		if (batch instanceof PolygonSpriteBatchMultiTextureMULTIBIND) {
			PolygonSpriteBatchMultiTextureMULTIBIND polygonSpriteBatch = (PolygonSpriteBatchMultiTextureMULTIBIND) batch;
			polygonSpriteBatch.clearOutTextureCache();
		}

		// Applying the stage viewport puts glViewport back to the stage's area before the children
		// draw.
		getStage().getViewport().apply();

		batch.setProjectionMatrix(cacheProjection);
		batch.setTransformMatrix(cacheTransform);
		batch.setShader(shader);

		super.draw(batch, parentAlpha);
	}

	protected void drawGameObject (Batch batch, GameObject gameObject) {
		// The batch must be a PolygonBatch, or the cast throws ClassCastException.
		gameObjectRenderer.buildRenderStateAndRender((PolygonBatch) batch, virtualViewport.getCamera(), renderState, gameObject);
	}


	/**
	 * Projects with the actor's rectangle as the viewport and then converts the result to parent
	 * coordinates, writing it into out.
	 */
	public Vector2 getUiPosition (float worldX, float worldY, Vector2 out) {
		Camera camera = virtualViewport.getCamera();

		vector3.set(worldX, worldY, 0);

		camera.project(vector3, getX(), getY(), getWidth(), getHeight());

		out.set(vector3.x, vector3.y);

		localToParentCoordinates(out);

		return out;
	}

	/**
	 * Same projection as getUiPosition but stays in actor coordinates and overwrites the given
	 * vector.
	 */
	public void worldToActorCoords (Vector2 coordinate) {
		Camera camera = virtualViewport.getCamera();

		vector3.set(coordinate.x, coordinate.y, 0);

		camera.project(vector3, getX(), getY(), getWidth(), getHeight());

		coordinate.set(vector3.x, vector3.y);
	}
}
