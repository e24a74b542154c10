package com.lorbenia.talos.runtime.scene;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a level's object tree, the
 * resource of a SCENE asset.
 */
public class Scene extends SavableContainer implements Disposable {
	private String name;

	public Scene () {
	}

	public Scene (String name, GameObject root, String talosIdentifier) {
		this.name = name;
		this.root = root;
		setTalosIdentifier(talosIdentifier);
	}

	public String getName () {
		return name;
	}

	/**
	 * Detaches all objects; the assets they use stay with the asset repository.
	 */
	@Override
	public void dispose () {
		root.clearChildren(new Array<GameObject>());
	}
}
