/*
 * Rolls one random piece of military gear from the player's progress and the configured drop
 * balance. A rarity comes first, from a pending one-shot override, from a forced hardened drop at
 * a fixed loot count, or from a weighted roll. Next comes an item level jittered around the
 * mission level, then three formula-driven main stats and a budget-split set of secondary stats.
 * All randomness flows through one RandomXS128 that callers may seed from a string for repeatable
 * results. The stat maps given to the gear are instance fields cleared on each roll, so two rolls
 * must not interleave.
 */
package com.dralevia.zombieoutpost.logic.itemdrop;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.Range;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.fight.MilitaryItemDropConfig;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MilitaryGearRollSystem {


    /**
     * rollRarity leaves hardened out of both of its passes when the mission level equals this
     * value.
     */
    private static final int DONT_DROP_HARDENED_ON_LEVEL = 0;
    /**
     * With no override pending, a roll made while lootsUsed equals this index is forced to
     * hardened instead of rolled.
     */
    private static final int DROP_HARDENED_ON_INDEX = 16;

    private static final Logger log = LoggerFactory.getLogger(MilitaryGearRollSystem.class);

    /**
     * One-shot rarity that the next rollItem takes in place of any rolled rarity, then clears.
     */
    private MilitaryRarity nextRarityOverride;

    /**
     * Not final because clearSeed swaps in a fresh generator.
     */
    private RandomXS128 random = new RandomXS128();
    /**
     * Reused across rolls and cleared at the start of each main-stat roll, so its contents are
     * only valid until the next roll.
     */
    private final ObjectFloatMap<MStat> result = new ObjectFloatMap<>();
    private final ObjectFloatMap<MStat> tempSecondaryStats = new ObjectFloatMap<>();
    /**
     * Shuffled in place on every roll; the first N entries after the shuffle become the item's
     * secondary stats, so no stat repeats.
     */
    private final Array<MStat> secondaryStatsCopy = new Array<>();

    public MilitaryGearRollSystem () {

        // Initialize by copying
        secondaryStatsCopy.addAll(MStat.getSecondaryStats());
    }

    public RandomXS128 getRandom() {
        return random;
    }

    /**
     * The stored mission level is truncated to int before use.
     */
    public MilitaryGear rollItem (MilitarySlot slot) {
        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        int shovelLevel = missionsData.getShovelLevel();
        int level = (int) missionsData.getLevel();
        int lootsUsed = missionsData.getLootsUsed();
        return rollItem(slot, lootsUsed, shovelLevel, level);
    }

    /**
     * Rarity precedence is the override, then the hardened loot index, then the weighted roll. The
     * override is consumed up front, so it applies to exactly one item.
     */
    private MilitaryGear rollItem (MilitarySlot slot, int lootsUsed, int shovelLevel, int level) {

        //check if rarity override is set
        MilitaryRarity rarity = consumeNextRarityOverride();

        int rarityNumber;

        if (rarity != null) {
            rarityNumber = rarity.getRarityNumber();
        } else {
            //check if it should be Hardened
            if (lootsUsed == DROP_HARDENED_ON_INDEX) {
                rarityNumber = MilitaryRarity.HARDENED.getRarityNumber();
            } else {
                rarityNumber = rollRarity(shovelLevel, level);
            }
        }


        // Rolled after rarity because the level jitter range may be keyed by rarity.
        float rollItemLevel = rollItemLevel(level, rarityNumber);

        ObjectFloatMap<MStat> mainStats = rolLMainStats(rarityNumber, rollItemLevel);
        ObjectFloatMap<MStat> secondaryStats = rollSecondaryStats(rarityNumber, rollItemLevel);

        MilitaryGear gear = new MilitaryGear();
        gear.setRarity(MilitaryRarity.fromNumber(rarityNumber));
        gear.setSlot(slot);
        // The gear keeps a truncated level, while both stat rolls use the unrounded float level.
        gear.setLevel((int) rollItemLevel);
        gear.injectStats(mainStats);
        gear.injectStats(secondaryStats);

        return gear;
    }

    /**
     * HP, ATK and DEF each use the configured base (0 when missing) and a freshly jittered offset.
     * Their fixed order keeps the sequence of random draws, and so seeded results, repeatable.
     */
    private ObjectFloatMap<MStat> rolLMainStats (int rarityNumber, float itemLevel) {
        result.clear();

        MilitaryItemDropConfig dropConfig = getDropConfig();
        ObjectFloatMap<MStat> statBases = dropConfig.getStatBases();

        MStat currentStat = MStat.HP;
        float statBase = calculateMainStat(rarityNumber, itemLevel, statBases.get(currentStat, 0), calculateMainStatOffset(currentStat));
        result.put(currentStat, statBase);

        currentStat = MStat.ATK;
        statBase = calculateMainStat(rarityNumber, itemLevel, statBases.get(currentStat, 0), calculateMainStatOffset(currentStat));
        result.put(currentStat, statBase);

        currentStat = MStat.DEF;
        statBase = calculateMainStat(rarityNumber, itemLevel, statBases.get(currentStat, 0), calculateMainStatOffset(currentStat));
        result.put(currentStat, statBase);

        return result;
    }

    private float calculateMainStatOffset(MStat stat) {
        MilitaryItemDropConfig militaryItemDropConfig = GameData.get().getFightBalance().getMilitaryItemDropConfig();
        ObjectIntMap<MStat> offsetBases = militaryItemDropConfig.getOffsetBases();
        ObjectIntMap<MStat> offsetJitters = militaryItemDropConfig.getOffsetJitters();

        // Missing config entries default to a base of 1 and a jitter of 1 percent. For example,
        // base 50 with jitter 10 gives an offset anywhere in 45 to 55.
        int toRandomize = offsetBases.get(stat, 1);
        int jitter = offsetJitters.get(stat, 1);
        return toRandomize * (1f + MiscUtils.random(random, -jitter / 100f, jitter / 100f));
    }

    private ObjectFloatMap<MStat> rollSecondaryStats(int rarityNumber, float rollItemLevel) {
        tempSecondaryStats.clear();
        int secondaryStatAmount = getSecondaryStatAmount(rarityNumber);
        float totalBudget = calculateSecondaryStatBudget(rarityNumber, rollItemLevel);

        // The budget is split evenly before jitter. For example, a budget of 0.3 over 3 stats
        // gives 0.1 each, and a 20 percent jitter then yields 0.08 to 0.12 per stat.
        float basePercent = totalBudget / (float) secondaryStatAmount;
        MiscUtils.shuffle(random, secondaryStatsCopy);
        // Capped at the number of known secondary stats, so a large configured amount cannot read
        // past the list.
        for (int i = 0; i < Math.min(secondaryStatsCopy.size, secondaryStatAmount); i++) {
            MStat stat = secondaryStatsCopy.get(i);

            float secondaryStatValue = generateSecondaryStatValue(basePercent);
            // Values this close to zero are skipped, so an item can end up with fewer secondary
            // stats than its rarity allows.
            if (secondaryStatValue < 0.001f) continue;
            tempSecondaryStats.put(stat, Math.max(0, secondaryStatValue));
        }

        return tempSecondaryStats;
    }

    private MilitaryItemDropConfig getDropConfig() {
        return GameData.get().getFightBalance().getMilitaryItemDropConfig();
    }

    /**
     * Two passes make a weighted pick. The first sums the blade-level weight for each rarity index
     * up to the matrix length. The second draws a value in that total and walks the running sum.
     * With weights 5, 3 and 2 the total is 10, and a draw of 6 passes 5 and stops at 8, returning
     * rarity 1. Both passes must skip hardened under the same condition.
     */
    public int rollRarity(int bladeLvl, int missionLevel) {
        float[][] rarityMatrix = getDropConfig().getRarityMatrix();
        float accum = 0;
        float maxValue = 0;

        for (int i = 0; i < rarityMatrix.length; i++) {
            if (missionLevel == DONT_DROP_HARDENED_ON_LEVEL && i == MilitaryRarity.HARDENED.getRarityNumber()) {
                continue;
            }
            maxValue += GameData.get().getFightBalance().getProbabilityForBladeLevel(bladeLvl,i);
        }

        // With all weights zero there is nothing to pick, so the lowest rarity is returned.
        if (maxValue <= 0) {
            return 0;
        }

        float comparison = MiscUtils.random(random, maxValue);

        for (int rarity = 0; rarity < rarityMatrix.length; rarity++) {
            if (missionLevel == DONT_DROP_HARDENED_ON_LEVEL && rarity == MilitaryRarity.HARDENED.getRarityNumber()) {
                continue;
            }
            accum += GameData.get().getFightBalance().getProbabilityForBladeLevel(bladeLvl,rarity);

            if (comparison <= accum) {
                return rarity;
            }
        }

        return 0;
    }

    private float calculateMainStat(int rarityNumber, float level, float statBase, float offset) {
        Formula mainStatGenFormula = getDropConfig().getMainStatGenFormula();
        mainStatGenFormula.setVariable("rarity", rarityNumber);
        mainStatGenFormula.setVariable("statBase", statBase);
        mainStatGenFormula.setVariable("lvl", level);
        mainStatGenFormula.setVariable("offset", offset);
        // The formula result is truncated to a whole number and floored at zero, though it is
        // returned as a float.
        return Math.max(0, (int) mainStatGenFormula.evaluateToFloat());
    }

    private float generateSecondaryStatValue(float basePercent) {
        MilitaryItemDropConfig dropConfig = getDropConfig();
        float jitterPercent = dropConfig.getSecondaryStatValueJitterPercent() / 100f;
        return Math.max(0, MiscUtils.random(random, basePercent * (1 - jitterPercent), basePercent * (1 + jitterPercent)));
    }

    private float calculateSecondaryStatBudget(int rarityNumber, float level) {
        Formula secondaryStatBudgetFormula = getDropConfig().getSecondaryStatBudgetFormula();
        secondaryStatBudgetFormula.setVariable("rarity", rarityNumber);
        secondaryStatBudgetFormula.setVariable("lvl", level);
        // The formula yields a percentage, so 30 becomes a budget of 0.3.
        return secondaryStatBudgetFormula.evaluateToFloat() / 100f;
    }

    private int getSecondaryStatAmount(int rarityNumber) {
        IntArray secondaryStatAmountPerRarity = getDropConfig().getSecondaryStatAmountPerRarity();
        // Rarity is clamped to the table's bounds, so rarities beyond the table reuse its last
        // entry.
        return secondaryStatAmountPerRarity.get(MathUtils.clamp(rarityNumber, 0, secondaryStatAmountPerRarity.size - 1));
    }

    private float rollItemLevel(int missionLevel, int rarityNumber) {
        Range levelJitterRange = getLevelJitterRange(missionLevel, rarityNumber);
        // For example, mission level 3 with a range of -5 to 2 draws a jitter in -3 to 2, giving
        // an item level of 0 to 5.
        float minLvlJitter = Math.max(-missionLevel, levelJitterRange.getMin()); // Clamp in case of too low lvl range
        return Math.max(0, missionLevel + MiscUtils.random(random, minLvlJitter, levelJitterRange.getMax()));
    }

    /**
     * A rarity-specific range wins over a level-specific one, and the base jitter is the fallback.
     */
    private Range getLevelJitterRange(int missionLevel, int rarityNumber) {
        MilitaryItemDropConfig dropConfig = getDropConfig();
        IntMap<Range> rarityItemLevelJitters = dropConfig.getRarityItemLevelJitters();
        if (rarityItemLevelJitters.containsKey(rarityNumber)) {
            return rarityItemLevelJitters.get(rarityNumber);
        }

        IntMap<Range> levelItemLevelJitters = dropConfig.getLevelItemLevelJitters();
        if (levelItemLevelJitters.containsKey(missionLevel)) {
            return levelItemLevelJitters.get(missionLevel);
        }

        return dropConfig.getBaseItemLevelJitter();
    }

    public void setSeed (String seed) {
        // Seeds from String.hashCode, so the same string always replays the same sequence of
        // rolls, and distinct strings with equal hashes do too.
        random.setSeed(seed.hashCode());
    }

    public void clearSeed () {
        // Drops any seed by replacing the generator with a new unseeded one.
        random = new RandomXS128();
    }

    public void setNextRarityOverride(MilitaryRarity nextRarityOverride) {
        // A null is ignored, so this setter cannot cancel an override that is already pending.
        if (nextRarityOverride == null) {
            return;
        }
        this.nextRarityOverride = nextRarityOverride;
    }

    private MilitaryRarity consumeNextRarityOverride () {
        MilitaryRarity temp = nextRarityOverride;
        nextRarityOverride = null;
        return temp;
    }

    public MilitarySlot rollSlot() {
        // Picks a slot from the cached slot array using the shared, possibly seeded, generator.
        return MilitarySlot.CACHE[MiscUtils.random(random, 0, MilitarySlot.CACHE.length - 1)];
    }
}
