/*
 * Supplies the economy numbers for one event's slots: profit per transaction, duration, upgrade
 * cost and unlock cost. Each comes from an exponential formula over the slot index and the slot's
 * local level. Profit also doubles for each star threshold reached, and several growth rates
 * change in level bands. The star thresholds live in lazily filled static collections shared by
 * all instances. The per-slot view returns the same threshold array for every slot of the current
 * level.
 */
package com.dralevia.zombieoutpost.logic.lte;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntSet;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.IInjectableBalance;

public class ChristmasLteBalance implements IInjectableBalance {

	/**
	 * These static caches start empty, are filled on first use and are never cleared, so each
	 * instance shares one copy.
	 */
	public static IntSet starLevelsSet = new IntSet();
	public static IntArray starLevelsArray = new IntArray();
	/**
	 * Holds one entry per slot, and each entry is the same starLevelsArray instance.
	 */
	public static Array<IntArray> starLevelsDoubleArray = new Array<>();


	@Override
	public BigNumber getBaseSlotProfitPerTransaction (int slotLevel, int localLevel,
													  int maxLevel, int globalMaxLevel, String multiplierCode,
													  BigNumber out) {

		BigNumber b = BigNumber.pool();
		// The slot factor is 40^slotLevel * 8, so slot 0 gives 8 and slot 1 gives 320.
		b.set(40).pow(slotLevel).multiply(8);

		int stars = 0;

		// Counts the thresholds at or below localLevel + 1, relying on the array being ascending
		// to stop early. At localLevel 24, thresholds 10 and 25 pass and 50 stops the loop, giving
		// 2 stars.
		for (int i = 0; i < getStarLevelsArrayStatic().size; i++) {
			if (getStarLevelsArrayStatic().get(i) > localLevel + 1) {
				break;
			}
			stars++;
		}

		//apply stars
		BigNumber c = BigNumber.pool(2);
		// Each star doubles profit: 2 stars give a multiplier of 4.
		c.pow(stars);

		float value = 1.08f;
		// Bands are checked from the highest down, so localLevel 320 takes 1.091 and levels up to
		// 250 keep 1.08.
		if (localLevel > 350) {
			value = 1.095f;
		} else if (localLevel > 300) {
			value = 1.091f;
		} else if (localLevel > 250) {
			value = 1.087f;
		}

		// Profit is value^localLevel * 2^stars * slot factor, floored to a whole number in the
		// caller's out.
		out.set(value).pow(localLevel).multiply(c)
						.multiply(b);

		out.floor();

		// Only the two pooled temporaries are freed; out belongs to the caller.
		c.free();
		b.free();
		return out;
	}

	@Override
	public float getBaseSlotDuration (int slotLevel) {
		// Duration grows linearly: slot 0 lasts 5, and slot 2 lasts 15.
		return (float) (5 * (slotLevel+1));
	}

	public float validateDuration (float duration) {
		return duration;
	}

	@Override
	public BigNumber getSlotUpgradeCost (int slotLevel, int localLevel, int maxLevel, String multiplierCode, BigNumber out) {
		final BigNumber b = BigNumber.pool();
		// Slot 0 has a flat base of 3; other slots use 50^slotLevel * 3, so slot 1 gives 150.
		if (slotLevel == 0) {
			b.set(3);
		} else {
			b.set(50).pow(slotLevel).multiply(3f);
		}

		float growth = 1.2f;
		// Higher levels get slightly slower growth, with 450+ the lowest at 1.191.
		if (localLevel > 450) {
			growth = 1.191f;
		} else if(localLevel > 400) {
			growth = 1.192f;
		} else if(localLevel > 300) {
			growth = 1.195f;
		} else if(localLevel > 250) {
			growth = 1.1977f;
		}

		out.set(growth).pow(localLevel).multiply(b);

		// Costs are rounded up, while profit is rounded down.
		out.ceil();
		b.free();
		return out;
	}

	@Override
	public BigNumber getSlotUnlockCost (int slotLevel, int max, String multiplierCode, BigNumber out) {

		int base = 50;

		// A cheaper base applies only when both arguments equal 1: 10 * 5 = 50 instead of 50 * 5 =
		// 250.
		if (slotLevel == 1 && max == 1) {
			base = 10;
		}

		out.set(base).pow(slotLevel).multiply(5f);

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
			starLevelsDoubleArray.add(getStarLevelsArrayStatic());
		}
		return starLevelsDoubleArray;
	}

	public static IntSet getStarLevelsStatic() {
		// Emptiness is the fill-once guard, so the thresholds are added only on the first call.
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
