/*
 * Turns a fight-balance JSON object into loot timing, XP levels, shovel upgrade pricing, item-burn
 * rewards, skin-part effects and default fight boosts, all parsed once in the constructor and then
 * only read. The XP tables are filled right after levelCap, the gap bounds and the XP formula are
 * read, so the level lookups and the binary search in getLevelFromTotalXp read cached arrays
 * instead of evaluating the formula. The shovel skip cost combines the per-tier duration and
 * skip-cost arrays greedily, caps the result at a maximum and then scales it by a fixed
 * multiplier. Drop probabilities come from the rarity matrix of the item-drop config, and the
 * per-level shovel and per-rarity burn getters clamp their index to the array bounds.
 */
package com.dralevia.zombieoutpost.data.fight;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostData;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;

public class FightBalance {
	private float lootDurationSecondsStart;
	private float lootDurationSecondsEnd;
	/**
	 * Read with a default of 0 and exposed only through a deprecated getter; it also serves as the
	 * default for lootDurationLootsUsedSpan.
	 */
	private int lootDurationChangeSpan;
	private int lootDurationLootsUsedSpan;
	private MilitaryItemDropConfig militaryItemDropConfig;
	private Formula upgradeCostFormula;
	private int[] bladeUpgradeBaseCosts;
	private int levelCap;
	private int lvlGapStart;
	private int lvlGapEnd;
	private int maxLoadouts;
	private final Formula xpBeforeGapFormula;
	/**
	 * Entry level is the XP needed to go from level to level + 1, so the array holds levelCap
	 * entries.
	 */
	private final int[] xpRequiredForLevelUpByLevel;
	/**
	 * Entry level is the sum of all earlier per-level requirements, with levelCap + 1 entries.
	 * Entries are never negative, so these totals never decrease, and the binary search relies on
	 * that.
	 */
	private final long[] totalXpRequiredToReachLevel;
	private float skinPartPassiveEffectMul;
	private ObjectFloatMap<String> skinPartEffectByTier;
	private int skinDropUnlockMissionLevel;
	private int[] bladeUpgradeBarSegments;
	private FightConfig fightConfig;
	private float liveFightShovelDropProbability;
	private int liveFightShovelDropMinStage;
	private int liveFightShovelDropMaxStage;
	private int[] autoLootShovelAmounts;
	private int[] autoLootShovelAmountUnlockLevels;
	private int[] braveCoinsByRarity;
	private int[] xpByRarity;
	private int[] shovelUpgradeCosts;
	private int[] shovelUpgradeDurationMinutes;
	private int[] shovelUpgradeSkipCosts;
	private int shovelUpgradeSkipStepMinutes;
	private int shovelUpgradeSkipMaxCost;
	/**
	 * Applied after the clamp to shovelUpgradeSkipMaxCost, so the returned price can exceed that
	 * cap. For example, a clamped 40 becomes 100.
	 */
	private static final float SHOVEL_UPGRADE_SKIP_COST_MULTIPLIER = 2.5f;
	private Array<FightBoostData> defaultArenaBoosts = new Array<>();
	private Array<FightBoostData> defaultGuildBoosts = new Array<>();
	public MilitaryItemDropConfig getMilitaryItemDropConfig () {
		return militaryItemDropConfig;
	}

	public Formula getUpgradeCostFormula () {
		return upgradeCostFormula;
	}

	public int[] getBladeUpgradeBaseCosts () {
		return bladeUpgradeBaseCosts;
	}

	public int getLevelCap () {
		return levelCap;
	}

	public int getLvlGapStart () {
		return lvlGapStart;
	}

	public int getMaxLoadouts () {
		return maxLoadouts;
	}

	public FightBalance (JsonValue val) {
		JsonValue itemDrop = val.get("itemDrop");
		militaryItemDropConfig = new MilitaryItemDropConfig(itemDrop);


		levelCap = val.getInt("levelCap");
		lvlGapStart = val.getInt("lvlGapStart");
		lvlGapEnd = val.getInt("lvlGapEnd");
		// A missing key gives 5 loadouts, and a negative value becomes 0.
		int parsedMaxLoadouts = val.getInt("maxLoadouts", 5);
		maxLoadouts = Math.max(0, parsedMaxLoadouts);
		// Without a formula, evaluateXpRequiredForLevel returns 0, so every level needs 0 XP.
		xpBeforeGapFormula = val.has("xpBeforeGapFormula") ? new Formula(val.getString("xpBeforeGapFormula")) : null;
		// Both arrays must be allocated, and levelCap, the gap bounds and the formula must be set,
		// before buildXpLevelCache runs. A negative levelCap makes these allocations throw.
		xpRequiredForLevelUpByLevel = new int[levelCap];
		totalXpRequiredToReachLevel = new long[levelCap + 1];
		buildXpLevelCache();
		lootDurationSecondsStart = val.getFloat("lootDurationSecondsStart");
		lootDurationSecondsEnd = val.getFloat("lootDurationSecondsEnd");
		lootDurationChangeSpan = val.getInt("lootDurationChangeSpan", 0);
		// Falls back to lootDurationChangeSpan, so a config that sets only that key still drives
		// the loots-used interpolation.
		lootDurationLootsUsedSpan = val.getInt("lootDurationLootsUsedSpan", lootDurationChangeSpan);
		skinPartPassiveEffectMul = val.getFloat("skinPartPassiveEffectMul");
		skinPartEffectByTier = new ObjectFloatMap<>();

		// Boost names are resolved through the GameData mission boosts registry, so that registry
		// has to be reachable while this constructor runs.
		if (val.has("arenaDefaultFightBoosts")) {
			for (String name : val.get("arenaDefaultFightBoosts").asStringArray()) {
				defaultArenaBoosts.add(GameData.get().getMissionBoostsRegistry().getFightBoost(name));
			}
		}
		if (val.has("guildDefaultFightBoosts")) {
			for (String name : val.get("guildDefaultFightBoosts").asStringArray()) {
				defaultGuildBoosts.add(GameData.get().getMissionBoostsRegistry().getFightBoost(name));
			}
		}

		// Each child's key is a tier name and its value is the effect. The block is required,
		// because iterating a missing block throws.
		for (JsonValue tierEntry : val.get("skinPartEffectByTier")) {
			float effect = tierEntry.asFloat();
			skinPartEffectByTier.put(tierEntry.name, effect);
		}
		skinDropUnlockMissionLevel = val.getInt("skinDropUnlockMissionLevel");

		// The fight, itemBurn and shovel blocks are dereferenced by their parsers and must be
		// present, while liveFightShovelDrop may be absent.
		fightConfig = new FightConfig(val.get("fight"));
		parseLiveFightShovelDropConfig(val.get("liveFightShovelDrop"));
		parseItemBurnConfig(val.get("itemBurn"));
		parseShovelConfig(val.get("shovel"));

	}

	public Array<FightBoostData> getDefaultArenaBoosts() {
		return defaultArenaBoosts;
	}

	public Array<FightBoostData> getDefaultGuildBoosts() {
		return defaultGuildBoosts;
	}

	public int getLvlGapEnd () {
		return lvlGapEnd;
	}

	public float getLootDurationSecondsStart () {
		return lootDurationSecondsStart;
	}

	public float getLootDurationSecondsEnd () {
		return lootDurationSecondsEnd;
	}

	public int getLootDurationLootsUsedSpan () {
		return lootDurationLootsUsedSpan;
	}

	public float getSkinPartPassiveEffectMul () {
		return skinPartPassiveEffectMul;
	}

	public int[] getAutoLootShovelAmounts () {
		return autoLootShovelAmounts;
	}

	public int[] getAutoLootShovelAmountUnlockLevels () {
		return autoLootShovelAmountUnlockLevels;
	}

	public int getSkinDropUnlockMissionLevel () {
		return skinDropUnlockMissionLevel;
	}

	public int[] getBladeUpgradeBarSegments () {
		return bladeUpgradeBarSegments;
	}

	public FightConfig getFightConfig () {
		return fightConfig;
	}

	public float getLiveFightShovelDropProbability () {
		return liveFightShovelDropProbability;
	}

	public int getLiveFightShovelDropMinStage () {
		return liveFightShovelDropMinStage;
	}

	public int getLiveFightShovelDropMaxStage () {
		return liveFightShovelDropMaxStage;
	}

	private void parseLiveFightShovelDropConfig (JsonValue val) {
		// An absent block gives a probability of 0 and an empty stage range, with min at
		// Integer.MAX_VALUE above max at Integer.MIN_VALUE.
		if (val == null) {
			liveFightShovelDropProbability = 0f;
			liveFightShovelDropMinStage = Integer.MAX_VALUE;
			liveFightShovelDropMaxStage = Integer.MIN_VALUE;
			return;
		}

		// The probability is clamped to [0, 1], and a missing minStage or maxStage falls back to
		// the same empty-range bounds used when the block is absent.
		liveFightShovelDropProbability = MathUtils.clamp(val.getFloat("probability", 0f), 0f, 1f);
		liveFightShovelDropMinStage = val.getInt("minStage", Integer.MAX_VALUE);
		liveFightShovelDropMaxStage = val.getInt("maxStage", Integer.MIN_VALUE);
	}

	public float getLootDurationSecondsForLootsUsed (int lootsUsed) {
		if (lootDurationLootsUsedSpan <= 0) {
			return lootDurationSecondsEnd;
		}
		// Progress is clamped, so a negative count gives the start value and anything past the
		// span gives the end value. For example, start 10, end 4, span 20 and 5 loots used give
		// progress 0.25 and a duration of 8.5 seconds.
		float progress = MathUtils.clamp(lootsUsed / (float)lootDurationLootsUsedSpan, 0f, 1f);
		return MathUtils.lerp(lootDurationSecondsStart, lootDurationSecondsEnd, progress);
	}

	@Deprecated
	public float getLootDurationSeconds (int totalLootUnlocked) {
		return getLootDurationSecondsForLootsUsed(totalLootUnlocked);
	}

	@Deprecated
	public int getLootDurationChangeSpan () {
		return lootDurationChangeSpan;
	}

	private void buildXpLevelCache () {
		totalXpRequiredToReachLevel[0] = 0L;
		long total = 0L;

		for (int level = 0; level < levelCap; level++) {
			// Negative formula results become 0, which keeps the running totals non-decreasing.
			int required = Math.max(0, evaluateXpRequiredForLevel(level));
			xpRequiredForLevelUpByLevel[level] = required;
			total += required;
			totalXpRequiredToReachLevel[level + 1] = total;
		}
	}

	/**
	 * Below lvlGapStart the formula sees the real level. Inside [lvlGapStart, lvlGapEnd] it always
	 * sees lvlGapStart. Above the gap the level is shifted down by the gap width, so with a gap of
	 * 10..14, level 12 evaluates at 10 and level 15 at 11. The shared formula's level variable is
	 * overwritten on each call.
	 */
	private int evaluateXpRequiredForLevel (int level) {
		if (level < 0 || xpBeforeGapFormula == null) {
			return 0;
		}

		if (level < lvlGapStart) {
			xpBeforeGapFormula.setVariable("level", level);
			return (int)Math.round(xpBeforeGapFormula.evaluate());
		}

		if (level <= lvlGapEnd) {
			xpBeforeGapFormula.setVariable("level", lvlGapStart);
			return (int)Math.round(xpBeforeGapFormula.evaluate());
		}

		xpBeforeGapFormula.setVariable("level", level - (lvlGapEnd - lvlGapStart));
		return (int)Math.round(xpBeforeGapFormula.evaluate());
	}

	public int getXpRequiredForLevelUp (int level) {
		if (level < 0 || level >= levelCap) {
			return 0;
		}
		return xpRequiredForLevelUpByLevel[level];
	}

	public long getTotalXpRequiredToReachLevel (int level) {
		// Levels above the cap return the full total, and negative levels return 0.
		int clampedLevel = MathUtils.clamp(level, 0, levelCap);
		return totalXpRequiredToReachLevel[clampedLevel];
	}

	/**
	 * Returns the highest level whose cumulative total is at most floor(totalXp). If several
	 * levels share a total because they need 0 XP, the search returns the highest of them.
	 */
	public int getLevelFromTotalXp (float totalXp) {
		if (levelCap <= 0 || totalXp <= 0f) {
			return 0;
		}

		long xp = (long)Math.floor(totalXp);
		// XP at or above the total for the cap returns the cap without searching.
		if (xp >= totalXpRequiredToReachLevel[levelCap]) {
			return levelCap;
		}

		int low = 0;
		int high = levelCap;

		while (low < high) {
			// Rounding mid upward stops the loop when low is one below high, which would otherwise
			// repeat forever. With totals [0,100,250,450] and xp 260, mid 2 raises low to 2, then
			// mid 3 fails and the result is 2.
			int mid = (low + high + 1) >>> 1;
			if (totalXpRequiredToReachLevel[mid] <= xp) {
				low = mid;
			} else {
				high = mid - 1;
			}
		}
		return low;
	}

	/**
	 * Returns the fraction of the current level already earned. With xp 260 at level 2, a start of
	 * 250 and 200 XP needed, the result is 0.05. At the cap, or on a level that needs 0 XP, it
	 * returns 1.
	 */
	public float getLevelProgressFromTotalXp (float totalXp) {
		int level = getLevelFromTotalXp(totalXp);
		if (level >= levelCap) {
			return 1f;
		}

		float levelXpStart = getTotalXpRequiredToReachLevel(level);
		float xpForLevelUp = getXpRequiredForLevelUp(level);
		if (xpForLevelUp <= 0f) {
			return 1f;
		}
		return MathUtils.clamp((totalXp - levelXpStart) / xpForLevelUp, 0f, 1f);
	}

	@Deprecated
	public int getRequiredXpToLevelUp (int level) {
		return getXpRequiredForLevelUp(level);
	}

	private void parseShovelConfig (JsonValue shovelValue) {
		JsonValue autoLoot = shovelValue.get("autoLoot");
		autoLootShovelAmounts = MiscUtils.parseIntArray(autoLoot.get("counts"));
		autoLootShovelAmountUnlockLevels = MiscUtils.parseIntArray(autoLoot.get("unlockAt"));

		JsonValue upgrade = shovelValue.get("upgrade");
		shovelUpgradeCosts = MiscUtils.parseIntArray(upgrade.get("upgradeCosts"));
		shovelUpgradeDurationMinutes = MiscUtils.parseIntArray(upgrade.get("timeMinutes"));
		shovelUpgradeSkipCosts = MiscUtils.parseIntArray(upgrade.get("skipCost"));
		// The step is at least one minute, with a default of 5.
		shovelUpgradeSkipStepMinutes = Math.max(1, upgrade.getInt("skipStepMinutes", 5));
		int maxSingleSkipCost = getMaxValue(shovelUpgradeSkipCosts);
		// The skip cap is never below the largest single-tier skip cost, and it defaults to that
		// value.
		shovelUpgradeSkipMaxCost = Math.max(maxSingleSkipCost, upgrade.getInt("skipMaxCost", maxSingleSkipCost));
		// The upgrade cost formula and the blade upgrade arrays are also read from the shovel
		// upgrade block.
		upgradeCostFormula = new Formula(upgrade.getString("upgradeCostFormula"));
		bladeUpgradeBaseCosts = MiscUtils.parseIntArray(upgrade.get("baseCosts"));
		bladeUpgradeBarSegments = MiscUtils.parseIntArray(upgrade.get("upgradeBarSegments"));
	}

	private void parseItemBurnConfig (JsonValue itemBurnValue) {
		braveCoinsByRarity = MiscUtils.parseIntArray(itemBurnValue.get("braveCoinsByRarity"));
		xpByRarity = MiscUtils.parseIntArray(itemBurnValue.get("xpByRarity"));
	}

	/**
	 * Scans the rarity's row and returns the first column with a probability above zero. If there
	 * is none, it returns the column count taken from row 0.
	 */
	public int getMinShovelLevelForRarity (int rarity) {
		final float[][] lootProbabilities = militaryItemDropConfig.getRarityMatrix();
		int itemCount = lootProbabilities[0].length;
		for (int i = 0; i < itemCount; i++) {
			if (lootProbabilities[rarity][i] > 0) {
				return i;
			}
		}
		return itemCount;
	}

	public float getProbabilityForBladeLevel (int itemIndex, int rarity) {
		float[][] lootProbabilities = militaryItemDropConfig.getRarityMatrix();
		if (lootProbabilities == null) {
			return 0f;
		}
		if (rarity < 0 || rarity >= lootProbabilities.length ||
			itemIndex < 0 || itemIndex >= lootProbabilities[rarity].length) {
			return 0f;
		}
		// The ethereal rarity yields 0 until the missions manager's shovel upgrade manager reports
		// it as unlocked by day.
		if (rarity == MilitaryRarity.ETHEREAL.getRarityNumber() &&
			!API.get(MissionsManager.class).getShovelUpgradeManager().isEtherealUnlockedByDay()) {
			return 0f;
		}
		return lootProbabilities[rarity][itemIndex];
	}

	public int getMaxShovelLevel () {
		return militaryItemDropConfig.getMaxShovelLevel();
	}

	public int getXpDropByRarity (int rarity) {
		return xpByRarity[MathUtils.clamp(rarity, 0, xpByRarity.length - 1)];
	}

	public int getBcDropByRarity (int rarity) {
		return braveCoinsByRarity[MathUtils.clamp(rarity, 0, braveCoinsByRarity.length - 1)];
	}

	public int getShovelUpgradeCost (int currentUpgradeLevel) {
		return shovelUpgradeCosts[MathUtils.clamp(currentUpgradeLevel, 0, shovelUpgradeCosts.length - 1)];
	}

	public int getShovelUpgradeDurationMinutes (int currentUpgradeLevel) {
		return shovelUpgradeDurationMinutes[MathUtils.clamp(currentUpgradeLevel, 0, shovelUpgradeDurationMinutes.length - 1)];
	}

	public int getShovelUpgradeSkipCost (int currentUpgradeLevel) {
		return shovelUpgradeSkipCosts[MathUtils.clamp(currentUpgradeLevel, 0, shovelUpgradeSkipCosts.length - 1)];
	}

	/**
	 * Example: durations [5,30], skip costs [2,8], a step of 5 and skipMaxCost 8, with 1500 s
	 * remaining. That is 25 minutes, or 5 steps, with 6 steps as the maximum. Five steps cost 5 ×
	 * 2 = 10, six steps use one 30-minute tier for 8, so the result is 8 × 2.5 = 20.
	 */
	public int getShovelUpgradeSkipCostBySeconds (int remainingSeconds) {
		if (remainingSeconds <= 0) {
			return 0;
		}
		if (shovelUpgradeDurationMinutes == null || shovelUpgradeDurationMinutes.length == 0 ||
			shovelUpgradeSkipCosts == null || shovelUpgradeSkipCosts.length == 0) {
			return 0;
		}

		// Only tiers present in both arrays are used.
		int tiers = Math.min(shovelUpgradeDurationMinutes.length, shovelUpgradeSkipCosts.length);
		if (tiers <= 0) {
			return 0;
		}

		int maxTierDurationMinutes = getMaxValue(shovelUpgradeDurationMinutes);
		if (maxTierDurationMinutes <= 0) {
			return 0;
		}

		// Seconds are rounded up to whole minutes and capped at the longest tier duration.
		long totalMinutesToSkip = Math.min(ceilDivPositive(remainingSeconds, 60L), maxTierDurationMinutes);
		long stepMinutes = Math.max(1, shovelUpgradeSkipStepMinutes);
		long totalStepsToSkip = ceilDivPositive(totalMinutesToSkip, stepMinutes);
		long maxStepsNeeded = ceilDivPositive(maxTierDurationMinutes, stepMinutes);

		// Try every step count from the required one up to the longest tier and keep the cheapest greedy cost.
		long bestCostInSteps = Long.MAX_VALUE;
		for (long cappedSteps = totalStepsToSkip; cappedSteps <= maxStepsNeeded; cappedSteps++) {
			long cost = calculateGreedyShovelUpgradeSkipCost(cappedSteps, tiers, stepMinutes);
			bestCostInSteps = Math.min(bestCostInSteps, cost);
			if (bestCostInSteps <= 0) {
				return 0;
			}
		}

		// The cost is narrowed to int, capped at the skip maximum and only then multiplied.
		int rawCost = (int)Math.min(bestCostInSteps, Integer.MAX_VALUE);
		int clampedRawCost = Math.min(rawCost, shovelUpgradeSkipMaxCost);
		return Math.round(clampedRawCost * SHOVEL_UPGRADE_SKIP_COST_MULTIPLIER);
	}

	/**
	 * The first parameter receives a step count from the caller. Starting from the last tier, the
	 * method spends as many whole copies of each tier's step length as fit, prices any leftover
	 * steps at tier 0's cost each, and treats negative costs as 0.
	 */
	private int calculateGreedyShovelUpgradeSkipCost (long minutesToSkip, int tiers, long stepMinutes) {
		long remainingSteps = minutesToSkip;
		long cost = 0;
		for (int tierIndex = tiers - 1; tierIndex >= 0 && remainingSteps > 0; tierIndex--) {
			int durationMinutes = shovelUpgradeDurationMinutes[tierIndex];
			if (durationMinutes <= 0) {
				continue;
			}

			long durationSteps = ceilDivPositive(durationMinutes, stepMinutes);
			if (durationSteps <= 0) {
				continue;
			}

			long uses = remainingSteps / durationSteps;
			if (uses <= 0) {
				continue;
			}

			cost += (long)Math.max(0, shovelUpgradeSkipCosts[tierIndex]) * uses;
			remainingSteps -= uses * durationSteps;
			// Once the running cost reaches the cap, the method returns exactly the cap and skips
			// the remaining tiers.
			if (cost >= shovelUpgradeSkipMaxCost) {
				return shovelUpgradeSkipMaxCost;
			}
		}

		if (remainingSteps > 0) {
			cost += remainingSteps * Math.max(0, shovelUpgradeSkipCosts[0]);
		}
		return (int)Math.min(cost, Integer.MAX_VALUE);
	}

	/**
	 * Returns 0 for a null or empty array.
	 */
	private static int getMaxValue (int[] values) {
		if (values == null || values.length == 0) {
			return 0;
		}
		int max = values[0];
		for (int i = 1; i < values.length; i++) {
			max = Math.max(max, values[i]);
		}
		return max;
	}

	/**
	 * Rounds the division up for positive inputs, so 61 and 60 give 2. A non-positive value or
	 * divisor returns 0.
	 */
	private static long ceilDivPositive (long value, long divisor) {
		if (value <= 0L) {
			return 0L;
		}
		if (divisor <= 0L) {
			return 0L;
		}
		return (value + divisor - 1L) / divisor;
	}

	public float getSkinPartEffectByTier (MilitaryGearSkinTier tier) {
		// A tier missing from the config gives an effect of 0.
		return skinPartEffectByTier.get(tier.getName(), 0f);
	}

}
