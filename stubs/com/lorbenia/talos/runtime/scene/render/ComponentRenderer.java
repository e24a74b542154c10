package com.lorbenia.talos.runtime.scene.render;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.GameObjectRenderer;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): advances and draws one kind of
 * component for a GameObjectRenderer.
 */
public abstract class ComponentRenderer<T> {
	protected final GameObjectRenderer gameObjectRenderer;

	public ComponentRenderer (GameObjectRenderer gameObjectRenderer) {
		this.gameObjectRenderer = gameObjectRenderer;
	}

	/**
	 * Called once per renderer update for each active object holding the component; a kind with
	 * nothing to advance keeps this as is.
	 */
	public void update (GameObject gameObject, T component, float delta) {
	}

	public abstract void render (Batch targetBatch, Camera camera, GameObject gameObject, T component);
}
