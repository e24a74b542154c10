/*
 * Holds, per system id, the list of stored reward id strings; the getter returns the live map, so
 * callers change it in place.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

public class SmartPayloadSaveData {

	private final ObjectMap<String, Array<String>> currentSmartPayloadsPerSystem = new ObjectMap<>();

	public ObjectMap<String, Array<String>> getCurrentSmartPayloadsPerSystem () {
		return currentSmartPayloadsPerSystem;
	}
}
