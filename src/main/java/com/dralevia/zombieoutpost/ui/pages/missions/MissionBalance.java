/*
 * Holds mission and shovel balancing: a tier-by-level probability table and a level-up cost list
 * loaded from files into static arrays, plus formulas for upgrade times. The read methods must run
 * before rollSkinTier, the probability getters, getMaxReachableHandleLevel and
 * getShovelForSkinUpgradeCost, since these index those arrays directly. rollSkinTier fills a
 * reused weight array from the table for tiers E through AAA and picks one with
 * MiscUtils.pickWeighted. getPreferredRarity reads a separate rarity matrix from the game data's
 * fight balance.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.fight.FightBalance;
import com.dralevia.zombieoutpost.data.game.GameData;

import java.util.Arrays;

public class MissionBalance {

    public static final int HANDLE_LEVEL_UPGRADE_START_LEVEL = 1;
    public static final int SHOVEL_LEVEL_UPGRADE_START_LEVEL = 3;

    public static final int SHOVEL_CLAIM_AMOUNT = 5;
    public static final int SHOVEL_CLAIM_COOLDOWN = 2 * 60 * 60;

    public static final int FIGHT_VOUCHER_CLAIM_AMOUNT = 1;

    /**
     * The minimum probability required for a rarity to be considered as preferred.
     * All rarities with a probability greater or equal to this value are candidates for the
     * preferred rarity (the highest of them)
     */
    private static final float MIN_PREFERRED_RARITY_PROBABILITY = 0.01f;


    private static final MilitaryGearSkinTier MAX_SHOVEL_DROP_TIER = MilitaryGearSkinTier.TIER_AAA;
    /**
     * Shared across rollSkinTier calls and refilled on each one; it has 8 slots for tiers E to
     * AAA.
     */
    private static final float[] TIER_DROP_WEIGHTS = new float[MAX_SHOVEL_DROP_TIER.ordinal() + 1];

    /**
     * Indexed [level][tier] after the transpose in readShovelForSkinsProbabilityData.
     */
    private static float[][] shovelForSkinsProbabilities;

    private static int[] shovelForSkinsLevelUpCosts;

    /**
     * Weights are the raw percent-scale values; the picked index goes through fromIndex, which
     * falls back to TIER_E past the last tier.
     */
    public static MilitaryGearSkinTier rollSkinTier(int bladeLevel) {
        Arrays.fill(TIER_DROP_WEIGHTS, 0f);
        for (int i = 0; i <= MAX_SHOVEL_DROP_TIER.ordinal(); i++) {
            TIER_DROP_WEIGHTS[i] = getSkinTierDropProbabilityPercentScale(i, bladeLevel);
        }

        int index = MiscUtils.pickWeighted(TIER_DROP_WEIGHTS);
        return MilitaryGearSkinTier.fromIndex(index);
    }

    public static int getMaxReachableHandleLevel() {
        return shovelForSkinsProbabilities.length - 1;
    }

    public static void readShovelForSkinsProbabilityData(FileHandle fileHandle) {
        String data = fileHandle.readString();
        // String.split drops trailing empty strings, so a final newline adds no row.
        String[] split = data.split("\r\n|\n");

        // The first line fixes the column count; a shorter later line throws
        // ArrayIndexOutOfBoundsException, and extra fields are ignored.
        int hLength = split[0].split(",").length;
        int vLength = split.length;

        // Transposed: outer index is the column, inner index is the line
        float[][] answer = new float[hLength][vLength];

        // For example, lines "10,5" and "2,3" give answer[0] = {10, 2} and answer[1] = {5, 3}, so
        // each file column becomes one level's row of tiers.
        for (int i = 0; i < split.length; i++) {
            String[] subSplit = split[i].split(",");


            for (int j = 0; j < hLength; j++) {
                answer[j][i] = Float.parseFloat(subSplit[j]);
            }
        }

        shovelForSkinsProbabilities = answer;
    }

    public static void readShovelForSkinsLevelUpCostsData(FileHandle fileHandle) {
        String data = fileHandle.readString();
        String[] split = data.split(",");

        int[] answer = new int[split.length];

        for (int i = 0; i < split.length; i++) {
            // Trim lets fields carry spaces or line breaks; a field that is empty after trimming
            // makes parseInt throw NumberFormatException.
            answer[i] = Integer.parseInt(split[i].trim());
        }

        shovelForSkinsLevelUpCosts = answer;
    }

    public static boolean existSkinTierDropProbability(int skinIndex) {
        // True when the index is below the number of levels, that is, the number of file columns.
        return skinIndex < shovelForSkinsProbabilities.length;
    }

    public static int getPreferredRarity(int bladeLevel) {
        GameData gameData = GameData.get();
        if (gameData == null) {
            return 0;
        }
        FightBalance fightBalance = gameData.getFightBalance();
        if (fightBalance == null) {
            return 0;
        }

        int maxShovelLevel = fightBalance.getMaxShovelLevel();

        if (maxShovelLevel < 0) {
            return 0;
        }

        // Out-of-range levels clamp to 0 through the fight balance's max shovel level.
        bladeLevel = MathUtils.clamp(bladeLevel, 0, maxShovelLevel);

        float[][] rarityMatrix = fightBalance.getMilitaryItemDropConfig().getRarityMatrix();
        if (rarityMatrix == null || rarityMatrix.length == 0) {
            return 0;
        }

        // Scans from the highest rarity down and stops at index 1, which leaves index 0 as the
        // fallback. With five rarities, 0.005 at 4 and 0.02 at 3, it returns 3.
        for (int i = rarityMatrix.length - 1; i > 0; i--) {
            float probabilityForRarity = fightBalance.getProbabilityForBladeLevel(bladeLevel, i);
            if (probabilityForRarity >= MIN_PREFERRED_RARITY_PROBABILITY) {
                return i;
            }
        }

        return 0;
    }

    public static float getSkinTierDropProbabilityPercentScale(int deviceTier, int bladeLevel) {
        float[] shovelsProbabilities = shovelForSkinsProbabilities[0];
        // Both indices clamp to the last entry when above range; the tier width is taken from
        // level 0's row.
        int deviceTierIndex = deviceTier >= shovelsProbabilities.length ? shovelsProbabilities.length - 1 : deviceTier;
        return shovelForSkinsProbabilities[bladeLevel >= shovelForSkinsProbabilities.length ? shovelForSkinsProbabilities.length - 1 : bladeLevel][deviceTierIndex];
    }

    public static float getSkinTierDropProbabilityNormalized(int deviceTier, int bladeLevel) {
        // Converts percent to fraction, so 25 becomes 0.25.
        return getSkinTierDropProbabilityPercentScale(deviceTier, bladeLevel) * 0.01f;
    }

    public static int getSkinTierDropUnlockLevelIndex(int deviceNum) {
        // Returns the first level with a nonzero probability for that tier, or 0 when none has one
        // or when a row has no entry for the tier.
        for (int i = 0; i < shovelForSkinsProbabilities.length; i++) {
            float[] probabilities = shovelForSkinsProbabilities[i];
            if (probabilities.length < deviceNum + 1) {
                return 0;
            }
            if (probabilities[deviceNum] != 0) {
                return i;
            }
        }
        return 0;
    }

    public static int getShovelForSkinUpgradeCost(int currentShovelForSkinLevel) {
        // Levels past the end of the list reuse the last cost.
        if (currentShovelForSkinLevel >= shovelForSkinsLevelUpCosts.length) {
            return shovelForSkinsLevelUpCosts[shovelForSkinsLevelUpCosts.length - 1];
        }
        return shovelForSkinsLevelUpCosts[currentShovelForSkinLevel];
    }

    public static int getShovelUpgradeTime(int level) {
        int answer;

        // Below level 1 the time is 5; otherwise it is 15 × 2^level, so level 3 gives 120, capped
        // at 2880 (48 hours in minutes) from level 8 on.
        if (level < 1) {
            answer = 5;
        } else {
            answer = (int) (15 * Math.pow(2, level));
        }

        if (answer > 48 * 60) {
            answer = 48 * 60;
        }

        return roundToNiceMinutes(answer);
    }

    /**
     * Under an hour the value is returned unchanged; otherwise it rounds to the nearest whole hour
     * with halves going up, so 95 gives 120, 1529 gives 1500 and 1530 gives 1560.
     */
    public static int roundToNiceMinutes(int minutes) {
        if (minutes < 60) { // Less than 1 hour
            return minutes;
        } else if (minutes < 24 * 60) { // Less than 1 day
            int remainder = minutes % 60;
            int baseHours = minutes / 60;
            int roundedHours = (remainder >= 30) ? baseHours + 1 : baseHours;
            return roundedHours * 60;
        } else { // 1 day or more
            int remainder = minutes % 60;
            if (remainder >= 30) {
                return minutes + (60 - remainder);
            } else {
                return minutes - remainder;
            }
        }
    }
}
