package com.lorbenia.talos.runtime.scene.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.lorbenia.talos.runtime.RuntimeContext;
import com.lorbenia.talos.runtime.scene.SceneLayer;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): what every drawn component has,
 * its visibility, tint, sorting layer and order within the layer.
 */
public abstract class RendererComponent extends AComponent {
	public boolean visible = true;
	public boolean childrenVisible = true;
	public float orderingInLayer;
	/**
	 * Shifts the drawing up (positive) or down from the object's place, in world units.
	 */
	public float fakeOffsetY;
	public Color color = new Color(Color.WHITE);
	/**
	 * The tint the renderers use, refreshed from color on each renderer update.
	 */
	public Color finalColor = new Color(Color.WHITE);
	private SceneLayer sortingLayer;

	public Color getColor () {
		return color;
	}

	public SceneLayer getSortingLayer () {
		return sortingLayer;
	}

	public void setSortingLayer (SceneLayer sortingLayer) {
		this.sortingLayer = sortingLayer;
	}

	@Override
	public void read (Json json, JsonValue jsonValue) {
		visible = jsonValue.getBoolean("visible", true);
		childrenVisible = jsonValue.getBoolean("childrenVisible", true);
		orderingInLayer = jsonValue.getFloat("orderingInLayer", 0);
		JsonValue colorValue = jsonValue.get("color");
		if (colorValue != null) color.set(Color.valueOf(colorValue.asString()));
		String layerName = jsonValue.getString("sortingLayer", null);
		if (layerName != null) sortingLayer = RuntimeContext.getInstance().getSceneData().getSceneLayerByName(layerName);
	}
}
