/*
 * Holds balance values for peaceful gear, loaded from an XML element: per-rarity level counts,
 * profit start and step, weights, and a linear same-item-per-level multiplier range. loadFromXML
 * also builds a per-rarity table of running weight sums, which getItemWeight interpolates and
 * getLevelFromTotalWeight walks in reverse by accumulating the same terms. Exotic upgrade amounts
 * come from a separate comma-separated text file, one row per level step. Every per-rarity array
 * is indexed by rarity ordinal, so the data must list values in enum order, and loadFromXML must
 * run before any lookup.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;

public class PeacefulGearBalance {

    // number of level per rarity
    private int [] rarityMaxLevels;

    //profit
    private int [] profitStart;
    private int [] profitStep;

    // same item per level
    private float sipMin, sipMax;

    // weights
    private float [] weightsArray;

    /**
     * Per rarity: index 0 holds the base weight, and index k + 1 holds the running sum after
     * adding level k's weight times its multiplier.
     */
    private ObjectMap<PeacefulRarity, FloatArray> weightSumCache = new ObjectMap<>();

    private final Array<GearUpgradeAmounts> exoticGearUpgradeAmounts = new Array<>();

    public Array<GearUpgradeAmounts> getExoticGearUpgradeAmounts() {
        return exoticGearUpgradeAmounts;
    }

    public void loadFromXML (XmlReader.Element peacefulBalanceEl) {
        XmlReader.Element maxLevelEl = peacefulBalanceEl.getChildByName("rarityMaxLevels");
        String text = maxLevelEl.getText();
        rarityMaxLevels = parseIntArray(text);

        XmlReader.Element profitStartEl = peacefulBalanceEl.getChildByName("profitStart");
        String profitStartText = profitStartEl.getText();
        profitStart = parseIntArray(profitStartText);
        XmlReader.Element profitStepEl = peacefulBalanceEl.getChildByName("profitStep");
        String profitStepText = profitStepEl.getText();
        profitStep = parseIntArray(profitStepText);

        XmlReader.Element weightEl = peacefulBalanceEl.getChildByName("weight");
        String weightText = weightEl.getText();
        weightsArray = parseFloatArray(weightText);

        XmlReader.Element sameItemEl = peacefulBalanceEl.getChildByName("sameItemPerLevel");
        sipMin = sameItemEl.getFloatAttribute("start", 0);
        sipMax = sameItemEl.getFloatAttribute("end", 0);

        PeacefulRarity[] rarities = PeacefulRarity.values();
        for (int i = 0; i < rarities.length; i++) {
            FloatArray weightSum = new FloatArray();
            weightSumCache.put(rarities[i], weightSum);
            int maxLevel = getItemMaxLevel(rarities[i]);
            // The multiplier rises linearly from sipMin at level 0 toward sipMax; with 10 levels
            // configured, maxLevel is 9 and a range of 1 to 2 gives a step of 1/9.
            float step = (sipMax - sipMin) / maxLevel;

            float currentSum = 0;
            float weight = weightsArray[i];
            currentSum += weight;
            weightSum.add(currentSum);
            // With weight 2, multipliers 1 to 2 and maxLevel 2 (step 0.5), the table becomes [2,
            // 4, 7]: level 0 adds 2 times 1 and level 1 adds 2 times 1.5, giving maxLevel + 1
            // entries.
            for (int level = 0; level < maxLevel; level++) {
                float sipValue = sipMin + level * step;
                currentSum += weight * sipValue;
                weightSum.add(currentSum);
            }
        }
    }

    public void loadGearUpgradeAmounts(FileHandle file) {
        // Each line becomes one row of ints; a trailing newline adds no row, since String.split
        // drops trailing empty strings.
        String data = file.readString();
        String[] splits = data.split("\r\n|\n");
        for (String line : splits) {
            String[] innerSplits = line.split(",");
            GearUpgradeAmounts amounts = new GearUpgradeAmounts();
            for (String str : innerSplits) {
                int value = Integer.parseInt(str);
                amounts.amounts.add(value);
            }
            exoticGearUpgradeAmounts.add(amounts);
        }
    }

    public int getItemMaxLevel(PeacefulRarity rarity) {
        // The configured value counts levels, so the highest usable level is one less: 10 gives 9.
        return rarityMaxLevels[rarity.ordinal()] - 1;
    }

    public float getItemWeight(PeacefulRarity rarity, float level) {
        // Levels above the maximum are clamped, so the last table entry is the highest weight
        // returned.
        if (level > getItemMaxLevel(rarity)) {
            level = getItemMaxLevel(rarity);
        }
        float weight = weightsArray[rarity.ordinal()];
        FloatArray weightSum = weightSumCache.get(rarity);

        // Linear step inside a level: with the table [2, 4, 7] above, level 1.5 takes entry 4, the
        // multiplier at level 1 is 1.5, the level's share is 2 times 1.5 = 3, and half of it gives
        // 5.5.
        int wholeLevel = (int) level;
        float currentWeightSum = weightSum.get(wholeLevel);

        float sipStep = (sipMax - sipMin) / getItemMaxLevel(rarity);
        float sipValue = sipMin + (sipStep * wholeLevel);

        float missedTotal = weight * sipValue;
        float missedMultiplier = level - wholeLevel;
        return currentWeightSum + missedTotal * missedMultiplier;
    }

    public float getTotalWeightTillLevel(PeacefulRarity rarity, int level) {
        float l = (sipMax - sipMin) * level;
        float sipValue = sipMin + l / sipMax;
        return sipValue * weightsArray[rarity.ordinal()];
    }

    public float getLevelFromTotalWeight(PeacefulRarity rarity, float weightRequired) {
        float weight = weightsArray[rarity.ordinal()];

        int maxLevel = getItemMaxLevel(rarity);
        float sipStep = (sipMax - sipMin) / getItemMaxLevel(rarity);
        // find the level by iterating through to the max allowed and accumulating the weight sum per level

        float lastWeightSum = 0;
        float levelFound = 0;
        float weightSum = weight;
        // Works out the same sums as the table; with the example values and a required weight of
        // 5.5, level 0 gives sum 4 (below 5.5, so one whole level is counted), level 1 gives 7 and
        // stops, then (5.5 - 4) / (7 - 4) = 0.5 gives 1.5, matching getItemWeight.
        for (int level = 0; level < maxLevel; level++) {
            float sipValue = sipMin + (sipStep * level);
            lastWeightSum = weightSum;
            weightSum += sipValue * weight;

            if (weightSum >= weightRequired) {
                break;
            }

            levelFound++;
        }

        float weightDiff = weightRequired - lastWeightSum;
        float levelRemainingBracket = weightSum - lastWeightSum;

        float remainingMultiplier = weightDiff / levelRemainingBracket;
        return levelFound + remainingMultiplier;
    }

    private int[] parseIntArray(String text) {
        // Values are comma separated and trimmed, so spaces after commas are allowed.
        String[] split = text.split(",");
        int[] array = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            array[i] = Integer.parseInt(split[i].trim());
        }
        return array;
    }


    private float[] parseFloatArray(String text) {
        String[] split = text.split(",");
        float[] array = new float[split.length];
        for (int i = 0; i < split.length; i++) {
            array[i] = Float.parseFloat(split[i].trim());
        }
        return array;
    }

    public int getItemProfitPercent(PeacefulRarity rarity, int level) {
        // Whole-level profit: start 100 and step 5 at level 3 give 115.
        return profitStart[rarity.ordinal()] + profitStep[rarity.ordinal()] * level;
    }

    public float getItemProfitPercent(PeacefulRarity rarity, float level) {
        // Only exotic gear earns profit for a fractional level; other rarities drop the fraction,
        // so 2.7 is treated as 2.
        if (rarity == PeacefulRarity.EXOTIC) {
            int ordinal = rarity.ordinal();
            return profitStart[ordinal] + profitStep[ordinal] * level;
        } else {
            return getItemProfitPercent(rarity, (int) level);
        }
    }

    public float getMaxLevelItemProfit(PeacefulRarity rarity) {
        // Profit is kept in percent, so 145 becomes a factor of 1.45.
        return getItemProfitPercent(rarity, getItemMaxLevel(rarity)) / 100f;
    }

    public GearUpgradeAmounts getExoticUpgradeAmounts (int levelDelta) {
        // A negative delta uses the first row and one past the end uses the last row.
        levelDelta = MathUtils.clamp(levelDelta, 0, exoticGearUpgradeAmounts.size - 1);
        return exoticGearUpgradeAmounts.get(levelDelta);
    }

    /**
     * One row of the upgrade file, with one needed amount per rarity in ordinal order.
     */
    public static class GearUpgradeAmounts {

        IntArray amounts = new IntArray();

        public IntArray getAmounts() {
            return amounts;
        }

        public int getNeededAmountForRarity (PeacefulRarity rarity) {
            return amounts.get(rarity.ordinal());
        }
    }


}
