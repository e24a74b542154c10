package com.lorbenia.talos.runtime.scene.utils.propertyWrappers;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a property holding a Float.
 */
public class PropertyFloatWrapper extends PropertyWrapper<Float> {
	/**
	 * Takes any number (routines and callers hand ints, floats and doubles) as a float.
	 */
	@Override
	public void setValueUnsafe (Object value) {
		this.value = value instanceof Number ? ((Number)value).floatValue() : (Float)value;
	}

	@Override
	public PropertyType getType () {
		return PropertyType.FLOAT;
	}
}
