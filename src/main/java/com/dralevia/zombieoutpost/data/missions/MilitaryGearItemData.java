/*
 * Creates military gear items with a rolled level and rolled stats. The short overloads fill in
 * missing inputs and pass on to the four-argument method. Missing level, drop count and shovel
 * level come from the saved mission data. A missing rarity is rolled by MissionBalance, and a
 * missing slot is picked at random from the military gear slots. The full method sets the slot,
 * level and rarity data. It then gives every stat a start value and adds extra value to a few
 * percentage stats, chosen by weight.
 */
package com.dralevia.zombieoutpost.data.missions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.missions.MMilitaryGearItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearRarityData;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;

import java.util.List;

public class MilitaryGearItemData {

	// stat multiplier per rarity index
	float[] rarityStatMul = new float[]{
			1f,
			1.05f,
			1.09f,
			1.14f,
			1.19f,
			1.25f,
			1.35f,
			1.44f,
			1.56f,
			1.69f,
			1.80f,
			2.01f,
			2.10f,
			2.20f,
			2.40f,
			2.60f

	};

	/**
	 * Reads the mission and shovel levels from the save data to roll a rarity, then picks a random
	 * slot.
	 */
	public MMilitaryGearItem instantiate() {
		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
		return instantiate(MissionBalance.rollItemRarity(missionsData.getLevel(), missionsData.getShovelLevel()));
	}

	/**
	 * The level and drop count come from the save data and are cast from their stored types to
	 * int; the slot is random.
	 */
	public MMilitaryGearItem instantiate(int rarity) {
		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();

		List<MissionItemData.ItemSlot> militaryGearSlots = MissionItemData.ItemSlot.MILITARY_GEAR_SLOTS;
		MissionItemData.ItemSlot slot = militaryGearSlots.get(MathUtils.random(0, militaryGearSlots.size() - 1));
		return instantiate((int) missionsData.getLevel(), (int) missionsData.getDropCount(), rarity, slot);
	}

	public MMilitaryGearItem instantiate(MissionItemData.ItemSlot slot) {
		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
		int rarity = MissionBalance.rollItemRarity(missionsData.getLevel(), missionsData.getShovelLevel());
		return instantiate((int) missionsData.getLevel(), (int) missionsData.getDropCount(), rarity, slot);
	}

	/**
	 * The bounds given to MathUtils.random are both inclusive, so any of the gear slots can be
	 * drawn.
	 */
	public MMilitaryGearItem instantiate(int level, int dropCount, int rarity) {
		List<MissionItemData.ItemSlot> militaryGearSlots = MissionItemData.ItemSlot.MILITARY_GEAR_SLOTS;
		MissionItemData.ItemSlot slot = militaryGearSlots.get(MathUtils.random(0, militaryGearSlots.size() - 1));
		return instantiate(level, dropCount, rarity, slot);
	}

	public MMilitaryGearItem instantiate(int level, int dropCount, int rarity, MissionItemData.ItemSlot slot) {
		MMilitaryGearItem itemInstance = new MMilitaryGearItem();

		itemInstance.setSlot(slot);

		// The item level is rolled from the player level, drop count and rarity; it scales both
		// the base stats and the bonus added below.
		int stageForItem = MissionBalance.rollItemLevel(level, dropCount, rarity);
		itemInstance.setLevel(stageForItem);

		itemInstance.setMilitaryGearRarityData(MilitaryGearRarityData.valueOf(rarity));

		Array<MStat> stats = MStat.cache;
		// rarity indexes the 16-entry table, so it must be between 0 and 15.
		float rarityStatMultiplier = rarityStatMul[rarity];
		// Half the rarity, rounded down, capped at 5: rarity 7 gives 3 bonus picks, and rarity 11
		// or higher gives 5.
		int statCount = MathUtils.clamp((int) Math.floor(rarity / 2f), 0, 5);
		ObjectFloatMap<MStat> statRollBalance = new ObjectFloatMap<>();

		Array<MStat> percentageStats = new Array<>();
		Array<MStat> normalStats = new Array<>();
		Array<MStat> antiItems = new Array<>();

		// Every stat gets an entry. Only percentage stats go into the weight map, so only they can
		// receive the bonus below.
		for (MStat stat : stats) {
			boolean isPercentageStat = stat.isPercentageStat();

			float startValue = 0f;

			if (isPercentageStat) {
				percentageStats.add(stat);

				if (stat.isAntiStat()) {
					antiItems.add(stat);
					// Anti stats start at weight 0, so they can't be picked in the first three
					// rounds.
					statRollBalance.put(stat, 0f);
				} else {
					normalStats.add(stat);
					statRollBalance.put(stat, 1f);
				}

			} else {
				// Flat stats get the balance base plus a random offset from -4 to 4, both ends
				// included, and never get a bonus.
				startValue = MissionBalance.getStatBase(stat, rarity, stageForItem);
				startValue += MathUtils.random(-4, 4);
			}

			itemInstance.getMutableActiveStats().put(stat, startValue);
		}

		final float statIncreaseRoll = 0.15f;

		// For example, rarity 4 (multiplier 1.19) at item level 20 gives 0.15 * 1.19 * 20 / 100 =
		// 0.0357 per pick.
		float perStatAddValue = statIncreaseRoll * rarityStatMultiplier * stageForItem / 100f;

		for (int i = 0; i < statCount; i++) {
			// The fourth round is reached only when statCount is at least 4, which means rarity 8
			// or higher.
			if (i == 3) {
				// after the first three picks anti stats can be rolled too
				for (MStat antiItem : antiItems) {
					statRollBalance.put(antiItem, 1f);
				}
			}
			MStat stat = MiscUtils.pickWeighted(statRollBalance);

			// The picked stat's weight is halved, so repeats are possible but less likely: 1, then
			// 0.5, then 0.25.
			statRollBalance.put(stat, 0.5f * statRollBalance.get(stat, 1f));

			// A picked anti stat gains only half the per-pick value.
			if (stat.isAntiStat()) {
				itemInstance.getMutableActiveStats().getAndIncrement(stat, 0f, perStatAddValue * 0.5f);
			} else {
				itemInstance.getMutableActiveStats().getAndIncrement(stat, 0f, perStatAddValue);
			}
		}

		return itemInstance;
	}
}
