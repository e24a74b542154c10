package com.lorbenia.talos.runtime.scene.utils.propertyWrappers;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): the kinds of value a property
 * wrapper holds.
 */
public enum PropertyType {
	FLOAT,
	VECTOR2,
	STRING,
	BOOLEAN,
	GAME_OBJECT
}
