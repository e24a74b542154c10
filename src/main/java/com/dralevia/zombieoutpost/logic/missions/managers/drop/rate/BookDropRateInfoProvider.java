/*
 * Supplies drop-rate data for book chests to the shared DropRateInfoProvider logic. Level,
 * probability matrix, level thresholds and draw count are read from BooksManager's config and save
 * data on each call, so they follow the manager's current state. Only the list of rarity styles is
 * built once, at construction.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.drop.rate;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public class BookDropRateInfoProvider extends DropRateInfoProvider {

    private final Array<RarityStyle> rarityStyles;

    public BookDropRateInfoProvider() {
        // Styles keep the iteration order of DrawRarity.CACHE, and the same Array instance is
        // returned on each getRarityStyles call.
        rarityStyles = new Array<>();
        for(DrawRarity rarity : DrawRarity.CACHE) {
            rarityStyles.add(rarity.getStyle());
        }
    }


    @Override
    public Array<RarityStyle> getRarityStyles() {
        return rarityStyles;
    }

    @Override
    public int getCurrentLevel() {
        return BooksManager.getChestLevel();
    }

    @Override
    public float[][] getRarityProbabilitiesMatrix() {
        return BooksManager.getConfig().getProbabilityMatrix();
    }

    @Override
    public DrawRarity getCurrentSpecialTreatmentMinRarity() {
        return BooksManager.getConfig().getSpecialMinRarityForLevel(getCurrentLevel());
    }

    @Override
    public int getMaxLevel() {
        // The max level is the number of chest thresholds, not the highest index; the base class
        // uses length - 1 as the last level.
        return BooksManager.getConfig().getChestLevels().length;
    }

    @Override
    public float getCurrentLevelProgress() {
        return BooksManager.getSaveData().getDrawAmount();
    }

    @Override
    public float getCurrentLevelRequiredProgress() {
        int currentLevel = BooksManager.getChestLevel();
        int[] chestLevels = BooksManager.getConfig().getChestLevels();
        // The level is clamped to the last threshold, so a level at or past the end reuses the
        // final value; with 4 thresholds, level 4 reads index 3.
        return chestLevels[Math.min(currentLevel, chestLevels.length - 1)];
    }
}
