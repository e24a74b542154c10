/*
 * Supplies the default economy for location events. It uses the same API and star thresholds as
 * the seasonal variant, but with a steeper slot base of 800. Its growth rates are single fixed
 * values with no level bands. Profit multiplies a per-slot factor by 1.08^localLevel and by
 * 2^stars, where stars counts the thresholds at or below localLevel + 1. Thresholds are cached in
 * static collections that are filled once and shared by every slot.
 */
package com.dralevia.zombieoutpost.logic.lte;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntSet;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.IInjectableBalance;

public class GenericLocationLteBalance implements IInjectableBalance {

	public static IntSet starLevelsSet = new IntSet();
	public static IntArray starLevelsArray = new IntArray();
	public static Array<IntArray> starLevelsDoubleArray = new Array<>();


	@Override
	public BigNumber getBaseSlotProfitPerTransaction (int slotLevel, int localLevel,
													  int maxLevel, int globalMaxLevel, String multiplierCode,
													  BigNumber out) {

		BigNumber b = BigNumber.pool();
		// The slot factor is 800^slotLevel * 5, so slot 0 gives 5 and slot 1 gives 4000.
		b.set(800).pow(slotLevel).multiply(5);

		int stars = 0;

		// The thresholds are ascending, so the loop stops at the first one above localLevel + 1;
		// localLevel 9 counts only the threshold at 10.
		for (int i = 0; i < getStarLevelsArrayStatic().size; i++) {
			if (getStarLevelsArrayStatic().get(i) > localLevel + 1) {
				break;
			}
			stars++;
		}

		//apply stars
		BigNumber c = BigNumber.pool(2);
		c.pow(stars);

		// A single rate applies at every level, unlike the banded rates in the seasonal balance.
		float value = 1.08f;

		out.set(value).pow(localLevel).multiply(c)
						.multiply(b);

		out.floor();

		c.free();
		b.free();
		return out;
	}

	@Override
	public float getBaseSlotDuration (int slotLevel) {
		// Duration is 5 + 3 * slotLevel, so slot 2 lasts 11.
		return 5 + (float) (3 * (slotLevel));
	}

	public float validateDuration (float duration) {
		return duration;
	}

	@Override
	public BigNumber getSlotUpgradeCost (int slotLevel, int localLevel, int maxLevel, String multiplierCode, BigNumber out) {
		final BigNumber b = BigNumber.pool();
		if (slotLevel == 0) {
			b.set(3);
		} else {
			// Slot 1 costs 800 * 12 = 9600 before growth, while slot 0 uses a flat 3.
			b.set(800).pow(slotLevel).multiply(12f);
		}

		float growth = 1.12f;

		out.set(growth).pow(localLevel).multiply(b);

		// Costs round up.
		out.ceil();
		b.free();
		return out;
	}

	@Override
	public BigNumber getSlotUnlockCost (int slotLevel, int max, String multiplierCode, BigNumber out) {

		int base = 800;

		// Unlocking slot 1 costs 800 * 10 = 8000, and slot 2 costs 6,400,000.
		out.set(base).pow(slotLevel).multiply(10f);

		return out;
	}

	public IntSet getStarLevels () {
		return getStarLevelsStatic();
	}

	public IntArray getStarLevelsArray () {
		return getStarLevelsArrayStatic();
	}

	@Override
	public Array<IntArray> getStarLevelsDoubleArray () {
		// Every slot of the current location shares the same star levels.
		while (starLevelsDoubleArray.size < GameData.get().getLevelData().getSlots().size) {
			// The same array reference is appended until there is one entry per slot, and the list
			// never shrinks.
			starLevelsDoubleArray.add(getStarLevelsArrayStatic());
		}
		return starLevelsDoubleArray;
	}

	public static IntSet getStarLevelsStatic() {
		if (starLevelsSet.size == 0) {
			starLevelsSet.addAll(10, 25, 50, 75, 100, 150, 200, 250, 300, 350, 400, 450, 500, 600, 700, 800, 900, 1000);
		}
		return starLevelsSet;
	}

	public static IntArray getStarLevelsArrayStatic() {
		if (starLevelsArray.size == 0) {
			starLevelsArray.addAll(10, 25, 50, 75, 100, 150, 200, 250, 300, 350, 400, 450, 500, 600, 700, 800, 900, 1000);
		}

		return starLevelsArray;
	}

}
