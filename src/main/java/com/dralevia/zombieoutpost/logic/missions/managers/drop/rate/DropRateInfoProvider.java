/*
 * Defines what a drop-rate dialog needs from a chest type and derives figures from it. Subclasses
 * supply rarity styles, the current level, a rarity-by-level probability matrix, level thresholds
 * and progress. This base class turns those into per-rarity probabilities for the current level
 * and a reveal parallelism multiplier. Missing or out-of-range matrix data yields 0 rather than an
 * error. The title and description methods return localization keys, not translated text.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.drop.rate;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MiscConfigsData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public abstract class DropRateInfoProvider {

    public abstract Array<RarityStyle> getRarityStyles();

    public abstract int getCurrentLevel();

    /**
     * Rows are indexed by DrawRarity.getRarityNumber() and columns by level, as read in
     * getRarityProbability.
     */
    public abstract float[][] getRarityProbabilitiesMatrix();

    public abstract DrawRarity getCurrentSpecialTreatmentMinRarity();

    public abstract int getMaxLevel();

    public abstract float getCurrentLevelProgress();

    public abstract float getCurrentLevelRequiredProgress();

    public String getDialogTitle() {
        return I18NKeys.DROP_RATE.getKey();
    }

    public String getIncreaseDescription() {
        return I18NKeys.DROP_RATE_INCREASE_DESCRIPTION.getKey();
    }

    public float getCurrentRarityProbability(DrawRarity rarity) {
        if (rarity == null) {
            return 0f;
        }
        return getRarityProbability(rarity.getRarityNumber(), getCurrentLevel());
    }

    // Scales linearly from 1 at level 0 up to 1 + bonus at the last level
    public float getRevealParallelismMultiplier() {
        // The last level index is getMaxLevel() - 1, floored at 1 so zero or one level never
        // divides by zero; with 5 levels, current level 2 and bonus 0.5, progress is 2/4 = 0.5 and
        // the result is 1.25.
        int maxLevel = Math.max(1, getMaxLevel() - 1);
        int clampedLevel = Math.max(0, Math.min(getCurrentLevel(), maxLevel));
        float progress = (float) clampedLevel / maxLevel;
        float bonusMultiplier = getRevealParallelismBonusMultiplier();
        return 1f + (progress * bonusMultiplier);
    }

    private float getRarityProbability(int rarity, int level) {
        float[][] probabilityMatrix = getRarityProbabilitiesMatrix();
        if (probabilityMatrix == null || rarity < 0 || rarity >= probabilityMatrix.length) {
            return 0f;
        }

        float[] row = probabilityMatrix[rarity];
        if (row == null || row.length == 0) {
            return 0f;
        }

        // Levels past the end of the row reuse its last column and negative levels use the first;
        // negative stored probabilities are reported as 0.
        int levelIndex = Math.max(0, Math.min(level, row.length - 1));
        return Math.max(0f, row[levelIndex]);
    }

    private float getRevealParallelismBonusMultiplier() {
        GameData gameData = GameData.get();
        if (gameData == null) {
            // Without game data or misc configs the bonus falls back to 1, so the top level
            // doubles the multiplier; a negative configured bonus is raised to 0, which leaves the
            // multiplier at 1.
            return 1f;
        }

        MiscConfigsData miscConfigsData = gameData.getMiscConfigs();
        if (miscConfigsData == null) {
            return 1f;
        }

        return Math.max(0f, miscConfigsData.getDropRevealParallelismBonusMultiplier());
    }

}
