package com.lorbenia.talos.runtime.scene.utils.propertyWrappers;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a property holding a Vec2.
 */
public class PropertyVec2Wrapper extends PropertyWrapper<com.badlogic.gdx.math.Vector2> {
	@Override
	public PropertyType getType () {
		return PropertyType.VECTOR2;
	}
}
