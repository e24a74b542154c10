/*
 * Holds fixed fight rules read once from the balance JSON's fight block. Every key is read without
 * a default, so each one must be present. The static get method reaches the instance owned by the
 * game data's FightBalance.
 */
package com.dralevia.zombieoutpost.data.fight;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.data.game.GameData;

public class FightConfig {
	private final float atkDeviation;
	private final int decayAfterTurns;
	private final int maxTurns;
	private final float poisonMulFactor;
	private final float regenMulFactor;
	private final float guardDmgReductionMul;
	private final float critBase;

	public float getAtkDeviation () {
		return atkDeviation;
	}

	public int getDecayAfterTurns () {
		return decayAfterTurns;
	}

	public int getMaxTurns () {
		return maxTurns;
	}

	public float getPoisonMulFactor () {
		return poisonMulFactor;
	}

	public float getRegenMulFactor () {
		return regenMulFactor;
	}

	public float getGuardDmgReductionMul () {
		return guardDmgReductionMul;
	}

	public float getCritBase () {
		return critBase;
	}

	public FightConfig (JsonValue fightValue) {
		atkDeviation = fightValue.getFloat("atkDeviation");
		maxTurns = fightValue.getInt("maxTurns");
		decayAfterTurns = fightValue.getInt("decayAfterTurns");
		poisonMulFactor = fightValue.getFloat("poisonMulFactor");
		regenMulFactor = fightValue.getFloat("regenMulFactor");
		guardDmgReductionMul = fightValue.getFloat("guardDmgReductionMul");
		critBase = fightValue.getFloat("critBase");
	}

	/**
	 * Scales the per-unit turn limit by index, so a maxTurns of 30 with index 3 gives 90, and
	 * index 0 gives 0.
	 */
	public int getMaxTurns(int index) {
		return index * this.maxTurns;
	}

	public static FightConfig get() {
		return GameData.get().getFightBalance().getFightConfig();
	}
}
