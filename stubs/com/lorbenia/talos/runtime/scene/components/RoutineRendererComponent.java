package com.lorbenia.talos.runtime.scene.components;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): the inputs ("properties" in
 * JSON) that the game sets each frame for a routine-driven look of an object.
 */
public class RoutineRendererComponent extends RendererComponent {
	public Array<PropertyWrapper<?>> propertyWrappers = new Array<>();

	@Override
	public void read (Json json, JsonValue jsonValue) {
		super.read(json, jsonValue);
		JsonValue properties = jsonValue.get("properties");
		if (properties == null) return;
		for (JsonValue property : properties) {
			propertyWrappers.add(PropertyWrapper.fromJson(property));
		}
	}
}
