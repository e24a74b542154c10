/*
 * Holds the mission's stun combo dodge multiplier, which starts at 1. readFrom replaces it with
 * the value from a JSON node and falls back to 1 when the key is missing.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.JsonValue;

public class MissionConfigData {

	private final float defaultStunComboDodgeMultiplier = 1f;

	private float stunComboDodgeMultiplier = defaultStunComboDodgeMultiplier;

	public MissionConfigData() {

	}

	public float getStunComboDodgeMultiplier () {
		return stunComboDodgeMultiplier;
	}

	public void readFrom (JsonValue child) {
		stunComboDodgeMultiplier = child.getFloat("stunComboDodgeMultiplier", defaultStunComboDodgeMultiplier);
	}
}
