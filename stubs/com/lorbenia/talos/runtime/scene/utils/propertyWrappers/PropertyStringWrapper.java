package com.lorbenia.talos.runtime.scene.utils.propertyWrappers;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a property holding a String.
 */
public class PropertyStringWrapper extends PropertyWrapper<String> {
	@Override
	public PropertyType getType () {
		return PropertyType.STRING;
	}
}
