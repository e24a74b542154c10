/*
 * Turns a JSON definition into a value that depends on item level. The JSON is either a bare
 * number, which gives a constant, or an object with a `steps` array of level/value pairs and an
 * optional `linear` flag. Steps are read in JSON order, and the lookups treat the first and last
 * steps as the lowest and highest levels. Levels outside that range are clamped; inside it, the
 * value either jumps at each step or is interpolated linearly between neighbouring steps.
 */
package com.dralevia.zombieoutpost.logic.fightboost;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

public class LevelScaledValue {

	private final Array<ScalingValue> scalingValues = new Array<>();
	private boolean linear;

	public LevelScaledValue (JsonValue data) {
		if (data.isNumber()) {
			// A bare number becomes a single step at level 0, and every lookup then returns it.
			scalingValues.add(new ScalingValue(data.asFloat()));
			return;
		}

		linear = data.getBoolean("linear", false);

		for (JsonValue element : data.get("steps")) {
			scalingValues.add(new ScalingValue(element));
		}
	}

	/**
	 * Returns the value of the last step, which is the largest value only when step values rise
	 * with level.
	 */
	public float getMax () {
		if (scalingValues.isEmpty()) return 0;

		return scalingValues.peek().value;
	}

	public int getValuesAmount() {
		return scalingValues.size;
	}

	public boolean isMaxValue(int itemLevel) {
		final float valueForLevel = getValueForLevel(itemLevel);
		// True once the value for the level reaches the last step's value; for example, with steps
		// (1,10), (5,20) and (10,40), level 10 or above gives true.
		return valueForLevel >= getMax();
	}

	public float getValueForLevel (int itemLevel) {
		if (scalingValues.isEmpty()) return 0;
		if (scalingValues.size == 1) return scalingValues.first().value;
		// Clamping: with steps (1,10), (5,20) and (10,40), level 0 gives 10 and level 12 gives 40.
		// Only levels strictly between the end steps reach `lerp` or `step`.
		if (itemLevel <= scalingValues.first().level) return scalingValues.first().value;
		if (itemLevel >= scalingValues.peek().level) return scalingValues.peek().value;

		if (linear) {
			return lerp(itemLevel);
		} else {
			return step(itemLevel);
		}
	}

	/**
	 * Finds the first step above the given level whose value differs from the current one. With
	 * steps (1,10), (5,20) and (10,40) in step mode, level 3 (value 10) gives (5,20), and level 5
	 * (value 20) reaches the equal-level branch and gives (10,40). It returns null with fewer than
	 * two steps or when no later value differs; values are compared exactly as floats.
	 */
	public ScalingValue getNextDifferentValue (int level) {
		if (scalingValues.size <= 1) return null;
		final float baseValue = getValueForLevel(level);

		for (int i = 0; i < scalingValues.size; i++) {
			final ScalingValue scalingValue = scalingValues.get(i);
			if (scalingValue.level > level && scalingValue.value != baseValue) {
				return scalingValue;
			}
			if (scalingValue.level == level) {
				for (int j = i + 1; j < scalingValues.size; j++) {
					final ScalingValue ifNotNext = scalingValues.get(j);
					if (ifNotNext.value != baseValue) {
						return ifNotNext;
					}
				}
				return null;
			}
		}

		return null;
	}

	/**
	 * Finds the neighbouring steps around the level and interpolates. With (1,10) and (5,20),
	 * level 3 breaks at (5,20) with last step (1,10), giving percent (3-1)/4 = 0.5 and value 15. A
	 * level equal to a step returns that step's value directly.
	 */
	private float lerp (int currentLevel) {
		ScalingValue lastScalingValue = scalingValues.first();
		ScalingValue currentScalingValue = scalingValues.first();
		for (int i = 1; i < scalingValues.size; i++) {
			currentScalingValue = scalingValues.get(i);
			if (currentLevel == currentScalingValue.level) return currentScalingValue.value;
			if (currentLevel < currentScalingValue.level) break;
			lastScalingValue = currentScalingValue;
		}

		// Guards the division below against two steps that share a level.
		if (currentScalingValue.level == lastScalingValue.level) {
			return lastScalingValue.value;
		}

		final float percent = (currentLevel - lastScalingValue.level) / (float) (currentScalingValue.level - lastScalingValue.level);
		return Interpolation.linear.apply(lastScalingValue.value, currentScalingValue.value, percent);
	}

	/**
	 * Returns the value of the last step whose level is at or below the given level; with steps
	 * (1,10), (5,20) and (10,40), level 7 passes (1) and (5) and returns 20 at (10).
	 */
	private float step (int currentLevel) {
		ScalingValue lastScalingValue = scalingValues.first();
		for (ScalingValue scalingValue : scalingValues) {
			if (currentLevel < scalingValue.level) {
				return lastScalingValue.value;
			}
			lastScalingValue = scalingValue;
		}
		return scalingValues.peek().value;
	}

	@Override
	public String toString () {
		return "LevelScaledValue[" + (linear ? "Linear" : "Step") + ", " + scalingValues + "]";
	}

	public static class ScalingValue {
		private final int level;
		private final float value;

		public int getLevel () {
			return level;
		}

		public float getValue () {
			return value;
		}

		public ScalingValue (float value) {
			this.level = 0;
			this.value = value;
		}

		/**
		 * Reads the level from "l" and the value from "v", and each defaults to 0 when missing.
		 */
		public ScalingValue (JsonValue dataJson) {
			this.level = dataJson.getInt("l", 0);
			this.value = dataJson.getFloat("v", 0);
		}
	}

}
