package com.lorbenia.talos.runtime.vfx;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): the numbered values a game hands
 * an effect instance while it plays.
 */
public class ScopePayload {
	private final IntMap<Vector2> dynamicValues = new IntMap<>();

	public void set (int index, float x, float y) {
		Vector2 value = dynamicValues.get(index);
		if (value == null) {
			value = new Vector2();
			dynamicValues.put(index, value);
		}
		value.set(x, y);
	}

	public void setDynamicValue (int index, float value) {
		set(index, value, 0);
	}

	public void reset () {
		dynamicValues.clear();
	}
}
