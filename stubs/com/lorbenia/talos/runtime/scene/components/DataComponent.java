package com.lorbenia.talos.runtime.scene.components;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyType;
import com.lorbenia.talos.runtime.scene.utils.propertyWrappers.PropertyWrapper;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): free named values that a level
 * designer puts on an object ("properties" in JSON).
 */
public class DataComponent extends AComponent {
	private final Array<PropertyWrapper<?>> properties = new Array<>();

	public Array<PropertyWrapper<?>> getProperties () {
		return properties;
	}

	public String getStringOrNull (String name) {
		PropertyWrapper<?> property = find(name, PropertyType.STRING);
		return property == null ? null : (String)property.getValue();
	}

	public Boolean getBooleanOrNull (String name) {
		PropertyWrapper<?> property = find(name, PropertyType.BOOLEAN);
		return property == null ? null : (Boolean)property.getValue();
	}

	public Float getFloatOrNull (String name) {
		PropertyWrapper<?> property = find(name, PropertyType.FLOAT);
		return property == null ? null : (Float)property.getValue();
	}

	private PropertyWrapper<?> find (String name, PropertyType type) {
		for (int i = 0; i < properties.size; i++) {
			PropertyWrapper<?> property = properties.get(i);
			if (property.getType() == type && property.propertyName.equals(name)) return property;
		}
		return null;
	}

	@Override
	public void read (Json json, JsonValue jsonValue) {
		JsonValue values = jsonValue.get("properties");
		if (values == null) return;
		for (JsonValue property : values) {
			properties.add(PropertyWrapper.fromJson(property));
		}
	}
}
