package com.lorbenia.talos.runtime.scene.utils.propertyWrappers;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a property holding a GameObject.
 */
public class PropertyGameObjectWrapper extends PropertyWrapper<com.lorbenia.talos.runtime.scene.GameObject> {
	@Override
	public PropertyType getType () {
		return PropertyType.GAME_OBJECT;
	}
}
