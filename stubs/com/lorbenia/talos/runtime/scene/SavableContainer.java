package com.lorbenia.talos.runtime.scene;

import com.badlogic.gdx.utils.Array;

import java.util.regex.Pattern;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a tree of GameObjects under one
 * root, loaded from one asset of a project (a scene or a prefab).
 */
public class SavableContainer {
	public GameObject root;
	private String talosIdentifier;

	public SavableContainer () {
		root = new GameObject();
		root.setName("root");
	}

	public String getTalosIdentifier () {
		return talosIdentifier;
	}

	public void setTalosIdentifier (String talosIdentifier) {
		this.talosIdentifier = talosIdentifier;
	}

	public GameObject getSelfObject () {
		return root;
	}

	public void addGameObject (GameObject gameObject) {
		root.addGameObject(gameObject);
	}

	/**
	 * Takes the object out of the tree, wherever it hangs.
	 */
	public void removeObject (GameObject gameObject) {
		if (gameObject.getParent() != null) gameObject.getParent().removeObject(gameObject);
	}

	/**
	 * Finds the objects below the root whose path ends in the dotted pattern: "collision" matches any
	 * object of that name, "data.colliders.*" every child of a "colliders" under a "data". In a part,
	 * '*' matches any run of characters, so "*" and "**" match any one name.
	 */
	public Array<GameObject> findGameObjects (String pattern) {
		String[] parts = pattern.split("\\.");
		Pattern[] regexes = new Pattern[parts.length];
		for (int i = 0; i < parts.length; i++) {
			regexes[i] = Pattern.compile(("\\Q" + parts[i] + "\\E").replace("*", "\\E.*\\Q"));
		}
		Array<GameObject> found = new Array<>();
		collect(root.getGameObjects(), regexes, found);
		return found;
	}

	private void collect (Array<GameObject> objects, Pattern[] regexes, Array<GameObject> found) {
		for (int i = 0; i < objects.size; i++) {
			GameObject gameObject = objects.get(i);
			if (pathEndsWith(gameObject, regexes)) found.add(gameObject);
			collect(gameObject.getGameObjects(), regexes, found);
		}
	}

	private boolean pathEndsWith (GameObject gameObject, Pattern[] regexes) {
		GameObject current = gameObject;
		for (int i = regexes.length - 1; i >= 0; i--) {
			if (current == null || current == root || !regexes[i].matcher(current.getName()).matches()) return false;
			current = current.getParent();
		}
		return true;
	}
}
