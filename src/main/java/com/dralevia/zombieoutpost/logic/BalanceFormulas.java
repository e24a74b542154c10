package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.SerializableObjectIntMap;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.PerkData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.SlotState;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.StationManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushStateModel;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.widgets.popup.UpgradeTradePopup;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Formulas used to calculate balance values.
 * The core slot formulas are delegated to an injectable balance, so they can be swapped at runtime.
 * <p>
 * Getters that take a BigNumber write their result into it and return it, to avoid allocations.
 */
public class BalanceFormulas {
	// Weight used when no order probability booster applies
	public static int DEFAULT_ORDER_PROBABILITY_WEIGHT = 10;

	public IInjectableBalance defaultBalance = new DefaultBalance();

	// we define a default balance and customizable
	public IInjectableBalance balance = defaultBalance;

	/**
	 * Within this class the flag is only read when reporting a missing slot.
	 */
	public boolean movedToLevelInTheCurrentRun = false;

	/**
	 * This is one shared instance, and process overwrites every field, so readers see the last
	 * slot processed.
	 */
	public StarLevelStruct starLevelStruct = new StarLevelStruct();

	/**
	 * setBalance and setCustomBalance both replace the delegate. setDefaultBalance restores the
	 * shared defaultBalance instance.
	 */
	public void setBalance(IInjectableBalance balance) {
		this.balance = balance;
	}

	public void setDefaultBalance() {
		this.balance = defaultBalance;
	}

	public void setCustomBalance(IInjectableBalance balanceInstance) {
		this.balance = balanceInstance;
	}

	@EqualsAndHashCode
	@ToString
	public static class StarLevelStruct {
		static int maxPerRow = 5;
		@Getter
		@Setter
		int starCount;
		@Getter
		@Setter
		int starMax;
		@Getter
		@Setter
		int starGroup;
		@Getter
		@Setter
		int displayStarsCount;
		@Getter
		@Setter
		int displayStarsMax;
		@Getter
		@Setter
		int displayStarGroup;

		/**
		 * starCount is taken at currentLevel and starMax at currentLevelMaxLevel. displayStarsMax
		 * is the size of the row that holds the current stars.
		 */
		public void process(int currentLevel, int currentLevelMaxLevel, int slotIdx) {
			final int starCount = API.get(BalanceFormulas.class).getSlotStarLevel(slotIdx, currentLevel);
			this.starCount = starCount;

			final int starMax = API.get(BalanceFormulas.class).getSlotStarLevel(slotIdx, currentLevelMaxLevel);
			this.starMax = starMax;

			// Stars fill rows of maxPerRow, and a full row stays in its own group. So 5 stars is
			// group 0 showing 5, 6 stars is group 1 showing 1, and zero stars stays in group 0.
			final int starGroup = this.starCount == 0 ? 0 : (this.starCount - 1) / maxPerRow;
			this.starGroup = starGroup;
			this.displayStarsCount = this.starCount - starGroup * maxPerRow;

			displayStarsMax = API.get(BalanceFormulas.class).getSlotCurrentMaxLevel(starMax, starGroup);

			displayStarGroup = starGroup;
		}
	}

	public Array<ARewardPayload> getStarUpgradeReward(int starCount, int starMax) {
		final LevelData gameLevelData = API.get(GameData.class).getCurrentLevelData();

		gameLevelData.getCurrencyStarOverride();
		final Image rewardImage = TradePopupManager.get(UpgradeTradePopup.class).getRewardsProgressBar().getRewardImage();

		Array<ARewardPayload> starRewards = new Array<>();

		final float mirrorMoneyMultiplier = API.get(BoosterManager.class).getMulValue(GameParams.UPGRADE_REWARD_GEM_MUL.get());
		// The payload amount is the booster value rounded, so 2.6 gives 3.
		final HCPayload rewardGemsPayload = new HCPayload(Math.round(mirrorMoneyMultiplier));

		starRewards.add(rewardGemsPayload);
		rewardGemsPayload.setSourceActor(rewardImage);

		final ASMRushController asmRushController = ASMRushController.get();
		// ASM payloads are added only when an ASM controller exists and navigation is in the ASM
		// state.
		boolean isASMRun = asmRushController != null;

		final Navigation.NavigationState state = API.get(Navigation.class).getState();

		if (isASMRun && state == Navigation.NavigationState.ASM) {
			// inject the payloads from ASM context
			asmRushController.injectStarLevelPayloads(starRewards, starCount, starMax);
		}

		// Origins are set after injection so injected payloads carry them too.
		for (ARewardPayload starReward : starRewards) {
			starReward.setOrigin("star_level");
			starReward.setOriginType("reward");
		}

		return starRewards;
	}

	/**
	 * Check if the perk is currently at the maximum level
	 *
	 * @param perk the name of the perk to check
	 * @return true if the perk has reached its max level
	 */
	public boolean isPermanentPerkMaxed(String perk) {
		PlayerData save = API.get(SaveData.class).get();
		final PerkData perkData = API.get(GameData.class).getPermanentPerkData(perk);
		int maxLevel = API.get(GameData.class).getPermanentPerkData(perkData.getName()).getMaxLevel();
		// A perk absent from the save counts as level 0.
		return save.permanentPerks.get(perkData.getName(), 0) >= maxLevel;
	}

	public boolean isPermanentPerkUnlocked(String perkName) {
		PlayerData save = API.get(SaveData.class).get();
		// Unlocked means any saved entry, even one at level 0.
		return save.permanentPerks.contains(perkName);
	}

	/**
	 * Get the price set to unlock the perk
	 *
	 * @param perkName the name of the perk
	 * @return the unlock price
	 */
	public int getPermanentPerkUnlockPrice(String perkName) {
		PerkData perkData = API.get(GameData.class).getPermanentPerkData(perkName);
		return getPermanentPerkUnlockPrice(perkData);
	}

	/**
	 * Get the price of the next upgrade for the perk.
	 *
	 * @param perkName the name of the perk
	 * @return the price of the next upgrade
	 */
	public int getPermanentPerkUpgradePrice(String perkName) {
		PerkData perkData = API.get(GameData.class).getPermanentPerkData(perkName);
		return getPermanentPerkUpgradePrice(perkData);
	}

	/**
	 * Get the price set to unlock the perk
	 *
	 * @param perkData the perk data
	 * @return the unlock price
	 */
	public int getPermanentPerkUnlockPrice(PerkData perkData) {
		Integer overridenPrice = TemporaryPermanentPerkPriceOverrides.getUnlockPrice(perkData.getName());

		if (overridenPrice != null) {
			return overridenPrice;
		}

		// The unlock price grows linearly with the perk index, so index 3 costs 90.
		return perkData.getIndex() * 30;
	}

	/**
	 * Get the price of the next upgrade for the perk.
	 *
	 * @param perkData the perk data
	 * @return the price of the next upgrade
	 */
	public int getPermanentPerkUpgradePrice(PerkData perkData) {
		PlayerData save = API.get(SaveData.class).get();

		int level = save.permanentPerks.get(perkData.getName(), 0);
		int base = perkData.getUpgradeBase();

		Integer overridenBase = TemporaryPermanentPerkPriceOverrides.getUpgradeBase(perkData.getName());

		if (overridenBase != null) {
			base = overridenBase;
		}

		int deltaBase = base;

		int totalBase = base;
		// Each pass adds deltaBase, which grows by base only on odd i, so the step widens every
		// second level. With base 80, levels 0 to 4 give totals 80, 160, 320, 480, 720 and prices
		// 120, 240, 480, 720, 1080.
		for (int i = 0; i < level; i++) {
			deltaBase += (i % 2) * base;
			totalBase += deltaBase;
		}

		// The int cast truncates the 1.5 scale, so an odd total loses the half: 81 gives 121.
		return (int) (totalBase * 1.5f);
	}

	/**
	 * Get the price set to unlock the given slot
	 *
	 * @param slotName the slot name to check against unlocked price
	 * @return price in cash to unlock
	 */
	public BigNumber getSlotUnlockCost(String slotName, BigNumber output) {
		int slotIdx = API.get(GameData.class).getLevelData().getSlotIndexByName(slotName);
		int playerLevel = API.get(SaveData.class).get().level;
		String locationName = TradeLevelManager.getCurrentLocation().getName();
		return getSlotUnlockCost(slotIdx, playerLevel, locationName, output);
	}

	/**
	 * Get the price to unlock a given slot by slot ID
	 *
	 * @param slotIdx      the slot idx against unlock price
	 * @param playerLevel  the current player level
	 * @param locationName the location name
	 * @return price in cash to unlock
	 */
	public BigNumber getSlotUnlockCost(int slotIdx, int playerLevel, String locationName, BigNumber output) {
		return balance.getSlotUnlockCost(slotIdx, playerLevel, locationName, output);
	}


	/**
	 * Get the cost of upgrading the given slot by one level
	 *
	 * @param slotName the slot to upgrade
	 * @return price in cash to upgrade
	 */
	public BigNumber getSlotUpgradeCost(String slotName, BigNumber output) {
		// A slot never upgraded counts as level 0.
		int currentSlotLevel = API.get(SaveData.class).getSlotLevels().get(slotName, 0);
		String locationName = TradeLevelManager.getCurrentLocation().getName();
		int playerLevel = API.get(SaveData.class).get().level;
		return getSlotUpgradeCost(GameData.get().getLevelData().getSlotIndexByName(slotName), currentSlotLevel, playerLevel, locationName, output);
	}

	/**
	 * Get the cost of upgrading the given slot by one level
	 *
	 * @param slotIdx          the slot to upgrade
	 * @param currentSlotLevel the slot level in which to find cost
	 * @param playerLevel      the current player level
	 * @param locationName     the location name
	 * @return price in cash to upgrade
	 */
	public BigNumber getSlotUpgradeCost(int slotIdx, int currentSlotLevel, int playerLevel, String locationName, BigNumber output) {
		return balance.getSlotUpgradeCost(slotIdx, currentSlotLevel, playerLevel, locationName, output);
	}

	/**
	 * Gets the base profit at a particular level (without any multipliers like permanent, rewarded booster, etc.)
	 *
	 * @param slotIdx          the slot to get profit for
	 * @param currentSlotLevel the current slot level to check base profit against
	 * @return Profit per transaction in coins
	 */
	public BigNumber getBaseSlotProfitPerTransaction(int slotIdx, int currentSlotLevel, int playerLevel, int playerTradeLevel, String location, BigNumber output) {
		return balance.getBaseSlotProfitPerTransaction(slotIdx, currentSlotLevel, playerLevel, playerTradeLevel, location, output);
	}

	/**
	 * Gets the base profit at a particular level (without any multipliers like permanent, rewarded booster, etc.)
	 *
	 * @param slotName the slot to get profit for
	 * @return Profit per transaction in coins
	 */
	public BigNumber getBaseSlotProfitPerTransaction(String slotName, BigNumber output) {
		int slotIdx = API.get(GameData.class).getLevelData().getSlotIndexByName(slotName);
		final SlotState slotState = API.get(SaveData.class).getSlotStateMap().get(slotName);

		// Slots without saved state earn nothing.
		if (slotState == null) {
			output.set(BigNumber.ZERO);
			return output;
		}

		final int currentSlotLevel = API.get(SaveData.class).getSlotLevels().get(slotName, 0);
		final int playerLevel = API.get(SaveData.class).get().globalLevel;
		// The local playerLevel holds globalLevel and fills the playerTradeLevel argument, while
		// the save's level fills playerLevel.
		return getBaseSlotProfitPerTransaction(slotIdx, currentSlotLevel, API.get(SaveData.class).get().level, playerLevel, TradeLevelManager.getCurrentLocation().getName(), output);
	}

	/**
	 * Gets the slot profit per transaction with the slot tag, item and global profit boosters applied
	 *
	 * @param slotName the slot name/ID to get profitability for
	 * @return profit per slot in coins
	 */
	public BigNumber getSlotProfitPerTransaction(String slotName, BigNumber output) {
		BoosterManager booster = API.get(BoosterManager.class);

		SlotDataXML slotByName = GameData.get().getLevelData().getSlotByName(slotName);
		// A slot name missing from the current level data is reported as a non-fatal error, along
		// with the level's slot list, and yields zero profit.
		if (slotByName == null) {
			final String levelName = GameData.get().getLevelData().getName();
			CharArray sb = new CharArray();
			sb.append("\n Current slots in level data: ");
			for (String slot : GameData.get().getLevelData().getSlots()) {
				sb.append(slot).append(", ").append("\n");
			}
			if (movedToLevelInTheCurrentRun) {
				sb.append("Moved to another level in the current run: ").append("\n");
			}

			API.get(PlatformUtils.class).Firebase().recordNonFatal(
					new Exception("Slot cannot be found in level data: " + slotName + " for " + levelName
							+ sb), true);

			output.set(BigNumber.ZERO);
			return output;
		}

		// See if zone has unique effects that should apply to the slot
		float zoneMultiplier = 1f;

		// Tag multipliers add their excess over 1 instead of compounding. Tags at 1.2 and 1.5 give
		// 1.7, not 1.8.
		for (String tag : slotByName.getTags()) {
			float tagMul = booster.getMulValue(GameParams.SLOT_TAG_PROFIT_MUL.get(tag));
			zoneMultiplier += tagMul - 1f;
		}

		// Profit multiplier for this specific slot
		BigNumber itemMultiplier = BigNumber.pool();
		booster.getMulBNValue(GameParams.ITEM_PROFIT_MUL.get(slotName), itemMultiplier);

		// See if you have profit boosters with multipliers
		BigNumber totalMultiplier = BigNumber.pool();
		booster.getMulBNValue(GameParams.PROFIT_MUL.get(), totalMultiplier);

		// Add returns if unlocked
		getBaseSlotProfitPerTransaction(slotName, output);
		// Output already holds the base profit and is scaled in place. The pooled multipliers may
		// only be freed after this line.
		output.multiply(totalMultiplier).multiply(itemMultiplier).multiply(zoneMultiplier);
		itemMultiplier.free();
		totalMultiplier.free();

		return output;
	}

	/**
	 * @param slotName - the slot name for which to compute profit
	 * @param output   - the output, which is the profit per second
	 * @return the output object in values of profit per second
	 */
	public BigNumber getSlotProfitPerSecond(String slotName, BigNumber output) {
		GameData gameData = API.get(GameData.class);
		getSlotProfitPerTransaction(slotName, output);

		int slotIdx = gameData.getLevelData().getSlotIndexByName(slotName);

		// An unknown slot index returns the per-transaction value undivided.
		if (slotIdx < 0) {
			return output;
		}

		float slotIntervalDuration = getSlotDuration(slotIdx);

		// 30 per transaction every 2 s gives 15 per second.
		BigNumber intervalDuration = BigNumber.pool(slotIntervalDuration);
		output.divide(intervalDuration);
		intervalDuration.free();

		return output;
	}

	public BigNumber getScalableSC(BigNumber output) {
		BigNumber baseIncome = getBaseEarnings(output);
		// baseIncome is the same object as output. A zero income becomes 0.75 here, and below
		// level 2 the clamp still lifts it to 32.
		if (baseIncome.compareTo(BigNumber.ZERO) == 0) {
			output.set(0.75f);
		}

		// don't allow less than 32 while the player is below level 2
		final int currentLevel = API.get(SaveData.class).get().level;

		BigNumber min = BigNumber.pool(32);
		if (currentLevel < 2 && output.compareTo(min) < 0) {
			output.set(32);
		}
		min.free();

		return output;
	}

	public BigNumber getBaseEarnings(BigNumber output) {
		final SerializableObjectIntMap<String> slotLevels = API.get(SaveData.class).getSlotLevels();

		// Cleared first because every slot's rate is added into output.
		output.setZero();

		// Sums every slot with a saved level, each fully boosted and per second, then keeps 60%.
		for (String slotName : slotLevels.get().keys()) {
			BigNumber slotTempIncome = BigNumber.pool();
			slotTempIncome = getSlotProfitPerSecond(slotName, slotTempIncome);
			output.add(slotTempIncome);
			slotTempIncome.free();
		}

		output.multiply(0.6f);

		// Unless the remote flag is on, PROFIT_MUL is applied here again, on top of its per-slot
		// application in getSlotProfitPerTransaction.
		if (!API.get(PlatformUtils.class).Firebase().getRCBoolean("main_balance_fix")) {
			BoosterManager booster = API.get(BoosterManager.class);

			BigNumber profitMul = BigNumber.pool();
			booster.getMulBNValue(GameParams.PROFIT_MUL.get(), profitMul);
			output.multiply(profitMul);

			profitMul.free();
		}

		return output;
	}

	public BigNumber getOfflineEarnings(int seconds, BigNumber output) {
		BoosterManager boosterManager = API.get(BoosterManager.class);

		output = getBaseEarnings(output);

		float dropPercentagePerSecond = 0.1f;

		float modifier = boosterManager.getMulValue(GameParams.OFFLINE_REV_MUL.get());

		// Earnings accrue at 10% of the per-second base. 50 per second over 3600 s with modifier 1
		// gives 50 × 0.1 × 3600 = 18000.
		output.multiply(dropPercentagePerSecond * seconds * modifier);

		return output;
	}

	public float getSlotDuration(int slotIdx) {
		final float baseSlotDuration = getBaseSlotDuration(slotIdx);

		final BoosterManager boosterManager = API.get(BoosterManager.class);
		final float multiplier = boosterManager.getMulValue(GameParams.SLOT_SPEED_MUL.get(GameData.get().getSlotNameByIndex(slotIdx)));

		final float globalMultiplier = boosterManager.getMulValue(GameParams.SLOT_SPEED_MUL.get());

		// Speed multipliers shorten the duration. A 4 s base with slot 2 and global 1.5 gives 4 /
		// 3 ≈ 1.33 s.
		return baseSlotDuration / (multiplier * globalMultiplier);
	}

	public float getBaseSlotDuration(int slotIdx) {
		return balance.getBaseSlotDuration(slotIdx);
	}

	public int calcProgressMax() {
		final LevelData levelData = API.get(GameData.class).getCurrentLevelData();
		final int slots = levelData.getSlots().size;
		final int levelMax = levelData.getMaxLevel();
		// Total level steps across the current level's slots, e.g. 8 slots × 50 levels = 400.
		return levelMax * slots;
	}

	/**
	 * Gives the number of stars a row can show for the given group. Every row is full except the
	 * one equal to totalLevelMax / maxPerRow, which gets the remainder. For 12 stars, groups 0 and
	 * 1 give 5 and group 2 gives 2. When totalLevelMax is a multiple of maxPerRow, that group
	 * gives 0.
	 */
	public int getSlotCurrentMaxLevel(int totalLevelMax, int levelGroup) {
		// current group
		if (levelGroup == totalLevelMax / StarLevelStruct.maxPerRow) {
			// return remainder if there is one
			return totalLevelMax % StarLevelStruct.maxPerRow;
		} else { // > otherwise max
			return StarLevelStruct.maxPerRow;
		}
	}


	public float getSlotProgressInStarLevel(String slot) {
		int slotIndex = GameData.get().getSlotIndexByName(slot);
		SerializableObjectIntMap<String> slotLevels = API.get(SaveData.class).getSlotLevels();
		// Progress is measured toward the level the next upgrade reaches, hence the + 1.
		int currentLevel = slotLevels.get(slot, 0) + 1;
		int lastLevel = 0;
		int targetLevel = 0;
		boolean displayProgress = false;
		IntArray starLevelsInSlot = balance.getStarLevelsDoubleArray().get(slotIndex);
		for (int i = 0; i < starLevelsInSlot.size; i++) {
			int starLevel = starLevelsInSlot.get(i);

			// The first threshold above currentLevel is the target, and the threshold before it (0
			// before the first) is the start. With thresholds 10 and 25, a saved level of 4 gives
			// (5 - 0) / 10 = 0.5, and a saved level of 12 gives (13 - 10) / 15 = 0.2. Since
			// lastLevel <= currentLevel < targetLevel, the divisor is never zero.
			if (currentLevel < starLevel && currentLevel >= lastLevel) {
				targetLevel = starLevel;
				displayProgress = true;
				break;
			}

			lastLevel = starLevel;
		}

		float progress = 0;
		if (displayProgress) {
			progress = (float) (currentLevel - lastLevel) / (targetLevel - lastLevel);
		}

		if (displayProgress) {
			return progress;
		}

		// 2 lies outside the 0..1 progress range and is returned once currentLevel has reached
		// every threshold.
		return 2;
	}

	public boolean isStarLevel(int slotIdx, int slotLevel) {
		IntArray starLevelsInSlot = balance.getStarLevelsDoubleArray().get(slotIdx);
		// True when the level after one more upgrade is a star threshold.
		return starLevelsInSlot.contains(slotLevel + 1);
	}

	/**
	 * Counts the thresholds that level has reached. Thresholds are read in order, and a 0 entry
	 * ends the list. With thresholds 10 and 25, level 5 gives 0, levels 10 and 15 give 1, and
	 * level 30 gives 2.
	 */
	public int getSlotStarLevel(int slotIdx, int level) {
		IntArray starLevelsInSlot = balance.getStarLevelsDoubleArray().get(slotIdx);
		int starLevel = 0;

		int lastStar = 0;

		for (int i = 0; i < starLevelsInSlot.size; i++) {
			int starsFullOnLevel = starLevelsInSlot.get(i);

			if (starsFullOnLevel == 0) {
				return starLevel;
			}

			if (lastStar < level && level <= starsFullOnLevel) {
				if (level == starsFullOnLevel) {
					starLevel++;
				}
				return starLevel;
			}

			lastStar = starsFullOnLevel;
			starLevel++;
		}

		return starLevel;
	}

	public BigNumber getDefaultTipSize(BigNumber output) {
		output = getBaseEarnings(output);

		BigNumber min = BigNumber.make(1);

		// Tips are never below 1, even with no earnings.
		if (output.lessThan(min)) {
			output.set(min);
		}
		min.free();

		return output;
	}

	public BigNumber getScavengerOffer(final BigNumber output, float randomMod) {
		// base is output itself, so the caller's object changes. The 135 fallback is applied after
		// randomMod and the investor multiplier, so it is never scaled by them.
		final BigNumber base = getBaseEarnings(output);
		base.multiply(randomMod);

		float modifier = API.get(BoosterManager.class).getMulValue(GameParams.INVESTOR_CASH_MUL.get());
		base.multiply(modifier);

		// fallback amount when there are no earnings yet
		if (base.compareTo(BigNumber.ZERO) == 0) {
			base.set(135);
		}

		return base;
	}

	public float getPlayerTotalGlobalProfit(PlayerData playerData) {
		IntMap<ItemSaveData> equippedGear = playerData.getEquippedPeacefulGear();

		return getPlayerTotalGlobalProfit(equippedGear);
	}

	public float getPlayerTotalGlobalProfit(IntMap<ItemSaveData> equippedGear) {
		float total = 0;

		// Boosts add up, and empty gear gives 0.
		for (IntMap.Entry<ItemSaveData> entry : equippedGear) {
			total += entry.value.getGlobalProfitBoost();
		}

		return total;
	}

	public StarLevelStruct getStarLevelStruct() {
		return starLevelStruct;
	}

	public void outputLevelBalanceNumbers(String targetLevelName, int playerLevel) {
		LevelData targetLevelData = GameData.get().fetchLevelData(targetLevelName, playerLevel);
		Array<String> slotNames = targetLevelData.getSlots();

		LevelData temporaryLevelDataDeepCopy = API.get(GameData.class).getLevelData();
		int temporaryPlayerLevel = API.get(SaveData.class).get().level;

		// Every formula below reads the current level data and the save's level, so both are
		// swapped to the target here and put back at the end. The restore must stay after the last
		// formula call.
		API.get(GameData.class).setCurrentLevelData(targetLevelData);
		API.get(GameData.class).setCurrentTradeLevelData(targetLevelData);
		API.get(SaveData.class).get().level = playerLevel;

		BigNumber cost = BigNumber.pool(0);
		String out = "";
		for (int slotI = 0; slotI < slotNames.size; slotI++) {


			out += "slot(" + slotI + ")" + "(" + targetLevelData.getSlotNameByIndex(slotI) + ")" + "\n";

			// cost is one pooled buffer reused for every value, so each result is copied into out
			// before the next call overwrites it.
			getSlotUnlockCost(slotI, playerLevel, targetLevelName, cost);
			out += "unlock price: " + cost.getFriendlyString() + "\n";

			out += "profit,upgrade_to_next \n";

			for (int i = 0; i < targetLevelData.getMaxLevel(); i++) {
				// The same playerLevel fills both the player and the trade level.
				getBaseSlotProfitPerTransaction(slotI, i, playerLevel, playerLevel, targetLevelName, cost);
				out += cost.getFriendlyString() + ",";
				getSlotUpgradeCost(slotI, i, playerLevel, targetLevelName, cost);
				out += cost.getFriendlyString() + "\n";
			}
		}
		cost.free();

		try {
			// The dump goes into the parent directory of the code source location and replaces any
			// earlier file for the same level and player level.
			URL location = BalanceFormulas.class.getProtectionDomain().getCodeSource().getLocation();
			String locationPath = new File(location.toURI().getPath()).getParent();

			FileHandle fileHandle = Gdx.files.absolute(locationPath + File.separator + "data_out_log_" + targetLevelName + "_" + playerLevel + ".txt");
			fileHandle.writeString(out, false);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}

		API.get(GameData.class).setCurrentLevelData(temporaryLevelDataDeepCopy);
		API.get(GameData.class).setCurrentTradeLevelData(temporaryLevelDataDeepCopy);
		API.get(SaveData.class).get().level = temporaryPlayerLevel;
	}

	public float getOrderProbabilityWeight(String orderName) {
		float orderMul = API.get(BoosterManager.class).getMulValue(GameParams.ORDER_PROBABILITY_WEIGHT.get(orderName));
		// A multiplier of exactly 1 means no booster applies, so the default weight is used. Any
		// other value is the weight itself, not a scale on the default.
		if (orderMul == 1) {
			orderMul = DEFAULT_ORDER_PROBABILITY_WEIGHT;
		}
		return orderMul;
	}

	public BigNumber getASMScavengerFinalOffer(BigNumber out, float duration) {
		BigNumber lteReward = BigNumber.pool();
		BigNumber upgradeReward = BigNumber.pool();
		// duration is scaled by 60 before it is used as seconds of production.
		getASMLteAutoProduction(duration * 60, lteReward);

		getASMScavengerUpgradeBasedReward(upgradeReward);
		out.set(lteReward);

		// The upgrade-based reward is only considered when lteReward is positive; otherwise the
		// result stays at lteReward.
		if (out.compareTo(BigNumber.ZERO) > 0) {
			if (lteReward.compareTo(upgradeReward) >= 0) {
				out.set(lteReward);
			} else {
				out.set(upgradeReward);
			}
		}

		lteReward.free();
		upgradeReward.free();

		return out;
	}

	public BigNumber getASMScavengerUpgradeBasedReward(BigNumber output) {
		BigNumber tempAmount = BigNumber.pool();
		BigNumber maxAmount = BigNumber.pool();

		ASMLteBalance balance = ASMRushController.get().getBalance();

		ASMRushStateModel saveState = ASMRushController.get().getSaveState();

		Array<String> slotNames = ASMRushController.get().getLevelData().getSlots();
		for (int i = 0; i < slotNames.size; i++) {
			final String slot = slotNames.get(i);
			final int slotLevel = saveState.getPlayerLevelData().getSlotLevels().get(slot, 0);
			// Slots at level 0 are skipped. The reward follows the single most expensive upgrade,
			// not a sum.
			if (slotLevel > 0) {
				balance.calculateUpgradeCost(i, slotLevel, tempAmount);
				if (tempAmount.compareTo(maxAmount) > 0) {
					maxAmount.set(tempAmount);
				}
			}
		}

		tempAmount.free();
		maxAmount.free();

		float mul = (float) (API.get(PlatformUtils.class).Firebase().getRCDouble("asm_scavenger_upgrade_mul"));

		// Fall back when the remote value is missing or not positive
		if (mul <= 0) {
			mul = 3f;
		}

		return output.set(maxAmount).multiply(mul);
	}


	public void getASMLteAutoProduction(float seconds, BigNumber output) {
		getASMLteAutoProduction(seconds, API.get(PlatformUtils.class).Misc().currentTimeMillis(), output);
	}


	public void getASMLteAutoProduction(float seconds, long nowMillis, BigNumber output) {
		ASMRushController asmRushController = ASMRushController.get();
		output.setZero();
		// Output is zeroed first, so the result is zero outside an ASM run.
		if (asmRushController == null) return;

		Array<Manager<?>> managers = asmRushController.getSaveState().getState().getManagers();

		for (Manager manager : managers) {
			if (manager instanceof StationManager) {
				StationManager stationManager = (StationManager) manager;

				StationManagerData stationManagerData = stationManager.getData();

				// Bought automation produces for the whole window.
				if (stationManager.isAutomationPurchased()) {
					countAutoProduction(stationManagerData, seconds, asmRushController, output);
				} else {
					long end = stationManager.getExternalAutomateExpiryTimestamp();
					float sSecs;
					// Expired external automation contributes nothing.
					if (end < nowMillis) continue;

					long platformNow = API.get(PlatformUtils.class).Misc().currentTimeMillis();
					// count only the time left until the external automation expires
					if (platformNow > nowMillis) {
						// Time left is measured from the earlier of the two clocks and capped at
						// seconds. The long division truncates to whole seconds, so 90500 ms left
						// gives 90 s.
						sSecs = Math.min((end - nowMillis) / 1000, seconds);
					} else {
						sSecs = Math.min((end - platformNow) / 1000, seconds);
					}

					countAutoProduction(stationManagerData, sSecs, asmRushController, output);
				}
			}
		}
	}

	/**
	 * Adds per-transaction profit divided by slot duration, times seconds. 20 per transaction
	 * every 4 s over 60 s adds 300.
	 */
	private void countAutoProduction(StationManagerData stationManagerData, float seconds, ASMRushController asmRushController, BigNumber output) {
		int slotIndex = stationManagerData.getIndex();

		String slotName = asmRushController.getLevelData().getSlotNameByIndex(slotIndex);

		BigNumber tempBigNumber = BigNumber.pool();

		getSlotProfitPerTransaction(slotName, tempBigNumber);

		float slotPerSec = getSlotDuration(slotIndex);

		BigNumber temp = BigNumber.pool().set(slotPerSec);

		// divide and multiply change tempBigNumber in place before it is added.
		output.add(tempBigNumber.divide(temp).multiply(seconds));

		tempBigNumber.free();
		temp.free();
	}

	private static class TemporaryPermanentPerkPriceOverrides {
		private static Integer getUpgradeBase(String perkName) {
			if ("rwBoostDurationMultiplier".equals(perkName)) {
				return 80;
			}
			if ("rwBoosterMul".equals(perkName)) {
				return 160;
			}
			return null;
		}

		/**
		 * No perk has an unlock override, so callers always fall back to the index formula.
		 */
		private static Integer getUnlockPrice(String perkName) {
			return null;
		}
	}
}
