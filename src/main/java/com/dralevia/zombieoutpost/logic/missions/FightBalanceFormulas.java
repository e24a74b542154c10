/*
 * Static helpers that turn the saved player's fight data into stats and a power score, and read
 * blade upgrade costs and XP levels from game config. Stat counting goes through one StatCounter
 * held by the instance registered in API, and it is reset on every call. The counts are copied
 * into FighterStats taken from DATA_POOL, and the caller must return those with free. Power is
 * computed only from HP, ATK and DEF, through PowerConfig.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.fight.FightBalance;
import com.dralevia.zombieoutpost.data.fight.PowerConfig;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.fight.FighterStats;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FightBalanceFormulas {

    private static final Logger log = LoggerFactory.getLogger(FightBalanceFormulas.class);
    /**
     * Shared by every call to obtainStatsFromFightData, so its contents are valid only until the
     * next call resets it.
     */
    private final StatCounter statCounter = new StatCounter();

    /**
     * Power of the current saved loadout; the pooled stats are freed before the value is returned.
     */
    public static long calculatePower() {
		IFightData fightData = API.get(SaveData.class).get().generateFightData();
		FighterStats stats = obtainStatsFromFightData(fightData);

		long power = calculatePower(stats);

		free(stats);
		return power;
	}

	public static FightBalanceFormulas get() {
		return API.get(FightBalanceFormulas.class);
	}

	/**
	 * The caller owns the returned pooled FighterStats and must free it.
	 */
	public static FighterStats obtainStatsFromFightData() {
		IFightData fightData = API.get(SaveData.class).get().generateFightData();
		return obtainStatsFromFightData(fightData);
	}

	public static FighterStats obtainPlayerLiveFightStats() {
		IFightData fightData = API.get(SaveData.class).get().generateFightData();
		return obtainLiveFightStats(fightData);
	}

	/**
	 * Adds the live-fight default stats on top of the counted ones; getAndIncrement starts a
	 * missing key at 0, so counted ATK 10 plus default ATK 5 gives 15.
	 */
	public static FighterStats obtainLiveFightStats(IFightData fightData) {
		FighterStats fighterStats = obtainStatsFromFightData(fightData);

		// Get default stats from live fight config:
		ObjectFloatMap<MStat> defaultStats = LiveFightSystem.getConfig().getDefaultStats();

		for (ObjectFloatMap.Entry<MStat> statEntry : defaultStats) {
			fighterStats.getRawStats().getAndIncrement(statEntry.key, 0, statEntry.value);
		}

		return fighterStats;
	}

	public static FighterStats obtainStatsFromFightData(IFightData fightData) {
		FightBalanceFormulas f = FightBalanceFormulas.get();
		// Reset comes before setFightData so that counts from an earlier call do not carry over.
		f.statCounter.reset();
		f.statCounter.setFightData(fightData);

		FighterStats fighterStats = Pooling.DATA_POOL.obtain(FighterStats.class);
		ObjectFloatMap<MStat> raw = f.statCounter.countStats();
		fighterStats.setFrom(raw);
		// Tactical boosts are copied because the counter's map is cleared on the next reset.
		fighterStats.getTacticalBoosts().putAll(f.statCounter.getTacticalBoosts());

		return fighterStats;
	}

	public static long calculatePower(IFightData fightData) {
    	FighterStats fighterStats = obtainStatsFromFightData(fightData);
    	long power = calculatePower(fighterStats);
    	Pooling.DATA_POOL.free(fighterStats);

    	return power;
	}

    public static long calculatePower(ObjectFloatMap<MStat> stats) {
		FighterStats fighterStats = Pooling.DATA_POOL.obtain(FighterStats.class);
		fighterStats.setFrom(stats);
		long power = calculatePower(fighterStats);
		Pooling.DATA_POOL.free(fighterStats);

		return power;
	}

	public static long calculatePower(FighterStats stats) {
		float hp = stats.getValue(MStat.HP);
		float atk = stats.getValue(MStat.ATK);
		float def = stats.getValue(MStat.DEF);

		return calculatePower(hp, atk, def);
	}

	private static long calculatePower(float hp, float atk, float def) {
		final PowerConfig powerConfig = GameData.get().getPowerConfig();
		// A missing power config gives power 0 instead of failing.
		if (powerConfig == null) return 0;

		return powerConfig.calculatePower(hp, atk, def);
	}

    public static int calculateBladeUpgradeCost(int level) {

		final Formula formula = GameData.get().getFightBalance().getUpgradeCostFormula();

		int m = level;
		// Clamps the level to 1..35 before using it as an index or a formula input.
		if (m < 1) {
			m = 1;
		}

		if (m > 35) {
			m = 35;
		}

    	int[] cashCost = GameData.get().getFightBalance().getBladeUpgradeBaseCosts();

		// Levels 1 to 7 read the base cost table directly, indexed by level, so index 0 is never
		// used.
		if (m <= 7) {
			return cashCost[m];
		}

		// From level 8 on, the level is shifted so that 8 becomes m=0 and then split into groups
		// of three; for level 20, m=12, q=4 and r=0.
		m = m - 8;
		int q = m / 3;
		int r = m % 3;

		formula.setVariable("m", m);
		formula.setVariable("q", q);
		formula.setVariable("r", r);

		// Divides by the segment count of the unclamped level, so the result is the cost of one
		// bar segment.
		return formula.evaluateToInt()/getBladeUpgradeBarSegmentCount(level);
    }

    /**
	 * Power after removing the stats of one item and adding the stats of another.
	 */
	public static long calculatePowerWithItemSwap(ObjectFloatMap<MStat> unEquip, ObjectFloatMap<MStat> equip) {
		// The pooled stats are edited in place: the unequipped item's values are subtracted and
		// then the equipped item's values are added, so ATK 100, minus 20, plus 35 gives 115; a
		// null map is skipped.
		final FighterStats currentStats = FightBalanceFormulas.obtainStatsFromFightData();
		ObjectFloatMap<MStat> rawStats = currentStats.getRawStats();

		if (unEquip != null) {
			for (ObjectFloatMap.Entry<MStat> stat : unEquip) {
				float currentRaw = rawStats.get(stat.key, 0);
				currentRaw = currentRaw - stat.value;
				rawStats.put(stat.key, currentRaw);
			}
		}

		if (equip != null) {
			for (ObjectFloatMap.Entry<MStat> stat : equip) {
				float currentRaw = rawStats.get(stat.key, 0);
				currentRaw = currentRaw + stat.value;

				rawStats.put(stat.key, currentRaw);
			}
		}

		final long power = calculatePower(rawStats);

		FightBalanceFormulas.free(currentStats);

		return power;
	}

	public static String formatPower(long power) {
		String friendlyString;
		// The pooled BigNumber is freed only after its friendly string has been copied with
		// toString.
		BigNumber bigNumber = BigNumber.pool();
		bigNumber.set(power);
		friendlyString = bigNumber.getFriendlyString().toString();
		bigNumber.free();
		return friendlyString;
	}

	public static int getLevelFromTotalXp(float totalXp) {
    	return GameData.get().getFightBalance().getLevelFromTotalXp(totalXp);
	}

	@Deprecated
	public static int getLevelFromXp(float xp) {
		return getLevelFromTotalXp(xp);
	}

	public static float getTotalXpRequiredToReachLevel(float level) {
		final FightBalance fightBalance = GameData.get().getFightBalance();
		// The level is floored and then clamped to 0..levelCap, so 3.7 looks up level 3.
		return fightBalance.getTotalXpRequiredToReachLevel(MathUtils.clamp(MathUtils.floor(level), 0, fightBalance.getLevelCap()));
	}

	@Deprecated
	public static float getXpFromLevel(float level) {
		return getTotalXpRequiredToReachLevel(level);
	}

	public static int getMissionLevel() {
		return getLevelFromTotalXp(API.get(SaveData.class).get().getMissionsData().getXp());
	}

	public static float getLevelUpProgress() {
		return GameData.get().getFightBalance().getLevelProgressFromTotalXp(API.get(SaveData.class).get().getMissionsData().getXp());
	}

    public static int getBladeUpgradeBarSegmentCount(int currentShovelLevel) {
		FightBalance fightBalanceConfig = GameData.get().getFightBalance();
		final int maxShovelLevel = fightBalanceConfig.getMilitaryItemDropConfig().getMaxShovelLevel();
    	// Any level at or above the max reuses the last segment entry; with a max of 10, level 12
    	// reads index 9.
    	if (currentShovelLevel >= maxShovelLevel) { // since we have 0 index levels
			final int[] bladeUpgradeBarSegments = fightBalanceConfig.getBladeUpgradeBarSegments();
    		return bladeUpgradeBarSegments[maxShovelLevel - 1];
		} else {
			return fightBalanceConfig.getBladeUpgradeBarSegments()[currentShovelLevel];
		}
    }

	public static void free(FighterStats stats) {
		Pooling.DATA_POOL.free(stats);
	}
}
