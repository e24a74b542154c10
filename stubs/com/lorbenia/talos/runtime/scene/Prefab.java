package com.lorbenia.talos.runtime.scene;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): an object tree to be copied,
 * the resource of a PREFAB asset. The root's JSON is kept as text, so each copy is read afresh.
 */
public class Prefab extends SavableContainer {
	public String cachedRootGoJson;

	public Prefab () {
	}

	public Prefab (String rootGoJson, String talosIdentifier) {
		this.cachedRootGoJson = rootGoJson;
		setTalosIdentifier(talosIdentifier);
		root = readGameObject(rootGoJson, talosIdentifier);
	}

	/**
	 * Reads an object tree whose components take their assets from the given project.
	 */
	public static GameObject readGameObject (String json, String talosIdentifier) {
		JsonValue jsonValue = new JsonReader().parse(json);
		if (talosIdentifier != null && !jsonValue.has("talosIdentifier")) {
			jsonValue.addChild("talosIdentifier", new JsonValue(talosIdentifier));
		}
		return new Json().readValue(GameObject.class, jsonValue);
	}
}
