package com.lorbenia.talos.runtime.scene;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a named sorting layer. Renderers
 * on a layer of lower index draw first.
 */
public class SceneLayer {
	private String name;
	private int index;

	public SceneLayer () {
	}

	public SceneLayer (String name, int index) {
		this.name = name;
		this.index = index;
	}

	public String getName () {
		return name;
	}

	public int getIndex () {
		return index;
	}

	public void setIndex (int index) {
		this.index = index;
	}
}
