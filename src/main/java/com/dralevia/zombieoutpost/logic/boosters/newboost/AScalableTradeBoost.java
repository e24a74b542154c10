/*
 * Base for trade boosts whose value scales with a level. load builds a LevelScaledValue from the
 * "value" entry, and the max and per-level getters read it, so load must run before them.
 * getFinalValue uses the level of an owner that implements HasLevel, and level 0 for any other
 * owner.
 */
package com.dralevia.zombieoutpost.logic.boosters.newboost;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.logic.fightboost.LevelScaledValue;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasLevel;

public abstract class AScalableTradeBoost extends TradeBoost {
	private LevelScaledValue levelScaledValue;

	public LevelScaledValue getLevelScaledValue() {
		return levelScaledValue;
	}

	@Override
	public float getMaxValue() {
		return levelScaledValue.getMax();
	}

	@Override
	public float getValueForLevel(int level) {
		return levelScaledValue.getValueForLevel(level);
	}

	@Override
	public void load(JsonValue dataJson) {
		levelScaledValue = new LevelScaledValue(dataJson.get("value"));
	}

	protected float getFinalValue(IBoosterOwner owner) {
		float result;
		if (owner instanceof HasLevel) {
			int level = ((HasLevel) owner).getLevel();

			result = getValueForLevel(level);
		} else {
			result = getValueForLevel(0);
		}
		return result;
	}
}
