package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.game.SubscriptionsData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;

public class AutoLootSystem {

	/**
	 * Shovel amount for the given multi loot index, multiplied while the looting pass is active.
	 */
	public static int getMultiLootAmountByIndex(int multiLootIndex) {
		
		int[] shovelAmounts = GameData.get().getFightBalance().getAutoLootShovelAmounts();

		// Out-of-range indices read the nearest end of the table; with four entries, index 9 reads
		// entry 3 and -1 reads entry 0.
		int shovels = shovelAmounts[MathUtils.clamp(multiLootIndex, 0, shovelAmounts.length-1)];
		boolean auto = SubscriptionSystem.isActive(Subscription.LOOTING_PASS);
		if (auto) {
			shovels *= SubscriptionsData.get().getLootingSubscriptionData().getAutoLootAmountMul();
		}

		return shovels;
	}

	public static boolean passesFilter(MilitaryGear changedGear, AutoLootData autoLootData) {
		final boolean primaryCondition = isNeededItem(changedGear, autoLootData);

		// The && short-circuits, so the two power calculations in isBetterThanOwned run only for
		// items that already match the filter.
		if (autoLootData.isBetterItemInterrupt()) {
			return primaryCondition && isBetterThanOwned(changedGear);
		} else {
			return primaryCondition;
		}
	}

	private static boolean isNeededItem(MilitaryGear changedGear, AutoLootData autoLootData) {
		// The rarity must be set before filtering; a reset AutoLootData holds null here, which
		// would fail on the next check.
		final MilitaryRarity neededRarity = autoLootData.getMilitaryRarity();
		final ObjectSet<MStat> neededStats = autoLootData.getStats();

		// check if we need an item of desired rarity
		if (changedGear.getRarity().getRarityNumber() < neededRarity.getRarityNumber()) {
			return false;
		}

		if (autoLootData.getStats().isEmpty()) {
			// we have fulfilled rarity, and we dont have any stats to care about
			return true;
		}

		// check if item has one of needed stats
		for (MStat needStat : neededStats) {
			// Stats absent from the item read as 0, so they never satisfy the filter.
			if (changedGear.getStats().get(needStat, 0) > 0) {
				return true;
			}
		}

		return false;
	}

	private static boolean isBetterThanOwned(MilitaryGear changedGear) {
		final MilitarySlot slot = changedGear.getSlot();

		final MilitaryGear currentlyWornGear = API.get(SaveData.class).get().getMissionsData().getMilitaryGearSaveData().getEquippedGear(slot);

		// if nothing is equipped in this slot, the new item is always better
		if (currentlyWornGear == null) {
			return true;
		}

		final long current = FightBalanceFormulas.calculatePower();
		final long compare = FightBalanceFormulas.calculatePowerWithItemSwap(currentlyWornGear.getStats(), changedGear.getStats());

		final long change = compare - current;

		// Equal power counts as not better, so the swap must strictly raise power.
		return change > 0;
	}

}
