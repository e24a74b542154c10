package com.dralevia.engine.logic;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.talos.GameObjectRendererPMA;
import com.dralevia.engine.utils.MiscUtils;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.GameObjectRenderer;
import com.lorbenia.talos.runtime.scene.components.CameraComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;
import com.lorbenia.talos.runtime.scene.render.RenderState;

@Deprecated
public class GameObjectActor extends WidgetGroup {

	private GameObject gameObject;
	private Camera camera;

	private Vector2 originalSize = new Vector2();

	private Vector2 tmp = new Vector2();
	private Vector2 prefSize = new Vector2();

	private boolean disableRescale = false;

	Matrix4 cacheTransformMatrix = new Matrix4();
	Matrix4 basicTransformMatrix = new Matrix4();
	private RenderState renderState = new RenderState();
	private Scaling scaling;

	private GameObjectRenderer gameObjectRenderer;
	public GameObject getGameObject() {
		return gameObject;
	}

	public void setScaling(Scaling scaling) {
		this.scaling = scaling;
	}

	public GameObjectActor() {
		this.scaling = Scaling.stretch;
		gameObjectRenderer = new GameObjectRendererPMA();
	}

	public GameObjectActor(GameObject gameObject) {
		this();
		setFrom(gameObject);
	}

	public GameObjectActor(GameObject gameObject, boolean disableRescale) {
		this();
		this.disableRescale = disableRescale;
		setFrom(gameObject);
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		// override the rendering so it scales to whatever we need

		if(gameObject == null) {
			return;
		}

		if(disableRescale) return;

		// originalSize must be non-zero for finite ratios. With an original size of 100x100, a
		// widget of 200x50 and stretch scaling, the scale is (2, 0.5).
		Vector2 bounds = this.scaling.apply(originalSize.x, originalSize.y, getWidth(), getHeight());
		float scaleX = bounds.x / originalSize.x;
		float scaleY = bounds.y / originalSize.y;

		TransformComponent transform = gameObject.getComponent(TransformComponent.class);
		transform.scale.set(scaleX, scaleY);
		// A zero delta applies the new scale and position without advancing time.
		updateState(0);
	}

	public void setFrom(GameObject gameObject, float width, float height) {
		this.gameObject = gameObject;
		this.camera = MiscUtils.uiViewport.getCamera();

		// since it could have any number of parts, we must require that the size of the entity always be specified externally/
		originalSize.set(width, height);
		prefSize.set(originalSize);

		invalidateHierarchy();
	}

	public void setFrom(GameObject gameObject) {
		this.gameObject = gameObject;
		this.camera = MiscUtils.uiViewport.getCamera();

		// now use this assumption that the camera of the object, determines its viewport
		GameObject cameraObject = gameObject.getChildByName("camera", false);

		if (cameraObject != null) {
			CameraComponent cameraComponent = cameraObject.getComponent(CameraComponent.class);
			// This shares the camera component's vector rather than copying it, so a later setFrom
			// with a width and height writes into the camera size.
			originalSize = cameraComponent.size;
			prefSize.set(originalSize);
		} else {
			// Used when there is no direct child named "camera".
			originalSize.set(100, 100);
			prefSize.set(100, 100);
		}
		invalidateHierarchy();
	}

	@Override
	public float getPrefWidth() {
		return prefSize.x;
	}

	@Override
	public float getPrefHeight() {
		return prefSize.y;
	}

	public void updateState (float dt) {
		// we want to match the render camera and the ui camera
		if(gameObject == null) {
			return;
		}

		TransformComponent transform = gameObject.getComponent(TransformComponent.class);

		// I want this to be 0 i guess?
		tmp.setZero();
		localToStageCoordinates(tmp);
		// Zero in local space is the widget's bottom-left corner, and half the size moves it to
		// the centre. A widget at stage (40,60) with size 100x50 gives position (90,85).
		tmp.add(getWidth()/2, getHeight() /2);
		transform.position.set(tmp);
		gameObjectRenderer.update(gameObject, dt);
	}

	@Override
	public void act(float delta) {
		updateState(delta);
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if(gameObject == null) {
			return;
		}
		// grab the batch
		// build the render state
		// render it
		ShaderProgram currentShader = batch.getShader();
		// Setting null selects the batch's default shader; the caller's shader is restored after
		// rendering.
		batch.setShader(null);

		cacheTransformMatrix.set(batch.getTransformMatrix());
		batch.setProjectionMatrix(camera.combined);
		// basicTransformMatrix is never modified here, so it stays the identity.
		batch.setTransformMatrix(basicTransformMatrix); // I guess this needs to be reset ?

		// our tranforms have been overwritten by the code right above, so just make them match..?
		gameObject.hierarchyDirty = true;

		// The batch must be a PolygonBatch or this cast throws.
		gameObjectRenderer.buildRenderStateAndRender((PolygonBatch) batch, camera, renderState, gameObject);

		batch.setShader(currentShader);
		batch.setTransformMatrix(cacheTransformMatrix);

		super.draw(batch, parentAlpha);
	}

	public void setOverridePrefSize (float width, float height) {
		// A later setFrom overwrites this value.
		prefSize.set(width, height);
	}
}
