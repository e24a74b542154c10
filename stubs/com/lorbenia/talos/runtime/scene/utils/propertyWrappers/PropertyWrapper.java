package com.lorbenia.talos.runtime.scene.utils.propertyWrappers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a named, typed value that data
 * components, routine renderers and routine events carry.
 */
public abstract class PropertyWrapper<T> {
	public String propertyName;
	public T value;

	public T getValue () {
		return value;
	}

	/**
	 * Stores the value without a type check, as the name says.
	 */
	@SuppressWarnings("unchecked")
	public void setValueUnsafe (Object value) {
		this.value = (T)value;
	}

	public abstract PropertyType getType ();

	/**
	 * Reads {"name": ..., "type": one of {@link PropertyType}, "value": ...}. A GAME_OBJECT property
	 * starts empty: only the running program hands it an object.
	 */
	public static PropertyWrapper<?> fromJson (JsonValue jsonValue) {
		PropertyType type = PropertyType.valueOf(jsonValue.getString("type").toUpperCase());
		PropertyWrapper<?> wrapper;
		switch (type) {
		case FLOAT:
			wrapper = new PropertyFloatWrapper();
			wrapper.setValueUnsafe(jsonValue.getFloat("value", 0));
			break;
		case VECTOR2:
			wrapper = new PropertyVec2Wrapper();
			JsonValue vec = jsonValue.get("value");
			wrapper.setValueUnsafe(vec == null ? new Vector2() : new Vector2(vec.getFloat("x", 0), vec.getFloat("y", 0)));
			break;
		case STRING:
			wrapper = new PropertyStringWrapper();
			wrapper.setValueUnsafe(jsonValue.getString("value", ""));
			break;
		case BOOLEAN:
			wrapper = new PropertyBooleanWrapper();
			wrapper.setValueUnsafe(jsonValue.getBoolean("value", false));
			break;
		case GAME_OBJECT:
			wrapper = new PropertyGameObjectWrapper();
			break;
		default:
			throw new GdxRuntimeException("Unknown property type " + type);
		}
		wrapper.propertyName = jsonValue.getString("name");
		return wrapper;
	}
}
