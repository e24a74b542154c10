/*
 * Feeds the pet chest's configuration and save data into the generic drop-rate info interface. The
 * rarity styles are built once in the constructor, in the order of DrawRarity.CACHE. Every other
 * getter reads PetsManager on each call, so it follows the current chest level and progress.
 */
package com.dralevia.zombieoutpost.pets.logic;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public class PetDropRateInfoProvider extends DropRateInfoProvider {

    private final Array<RarityStyle> rarityStyles = new Array<>();

    public PetDropRateInfoProvider() {
        for (DrawRarity rarity : DrawRarity.CACHE) {
            rarityStyles.add(rarity.getStyle());
        }
    }

    @Override
    public Array<RarityStyle> getRarityStyles() {
        return rarityStyles;
    }

    @Override
    public int getCurrentLevel() {
        return PetsManager.getChestLevel();
    }

    @Override
    public float[][] getRarityProbabilitiesMatrix() {
        return PetsManager.getConfig().getProbabilityMatrix();
    }

    @Override
    public DrawRarity getCurrentSpecialTreatmentMinRarity() {
        return PetsManager.getConfig().getSpecialMinRarityForLevel(getCurrentLevel());
    }

    @Override
    public int getMaxLevel() {
        // The maximum level equals the number of level thresholds.
        return PetsManager.getConfig().getChestLevels().length;
    }

    @Override
    public float getCurrentLevelProgress() {
        // The draw amount from save data serves as progress toward the next threshold.
        return PetsManager.getSaveData().getDrawAmount();
    }

    @Override
    public float getCurrentLevelRequiredProgress() {
        int currentLevel = PetsManager.getChestLevel();
        int [] chestLevels = PetsManager.getConfig().getChestLevels();
        // Clamps the index so a level at or past the end reuses the last threshold: with 5
        // thresholds and level 7, index min(7, 4) = 4.
        return chestLevels[ Math.min(currentLevel, chestLevels.length - 1) ];
    }



}
