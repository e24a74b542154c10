package com.lorbenia.talos.runtime.scene;

import com.badlogic.gdx.utils.Array;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): the project-wide scene settings
 * of an export, that is its sorting layers in draw order.
 */
public class SceneData {
	public Array<SceneLayer> sceneLayers = new Array<>();

	/**
	 * null for a layer the export does not name.
	 */
	public SceneLayer getSceneLayerByName (String name) {
		for (int i = 0; i < sceneLayers.size; i++) {
			SceneLayer layer = sceneLayers.get(i);
			if (layer.getName().equals(name)) return layer;
		}
		return null;
	}

	/**
	 * Numbers the layers in the order the export lists them.
	 */
	public void buildLayerIndices () {
		for (int i = 0; i < sceneLayers.size; i++) {
			sceneLayers.get(i).setIndex(i);
		}
	}
}
