package com.lorbenia.talos.runtime.scene.utils.propertyWrappers;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a property holding a Boolean.
 */
public class PropertyBooleanWrapper extends PropertyWrapper<Boolean> {
	@Override
	public PropertyType getType () {
		return PropertyType.BOOLEAN;
	}
}
