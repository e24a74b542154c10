/*
 * Supplies drop-rate data for tactical chests to DropRateInfoProvider. The current level,
 * probability matrix, thresholds and draw amount are looked up from TacticalsManager on every
 * call. The rarity styles are collected once from DrawRarity.CACHE when the provider is
 * constructed.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.drop.rate;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public class TacticalDropRateInfoProvider extends DropRateInfoProvider {

    private final Array<RarityStyle> rarityStyles;

    public TacticalDropRateInfoProvider() {
        // The list is filled once here and shared by every later getRarityStyles call, in
        // DrawRarity.CACHE order.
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
        return TacticalsManager.getChestLevel();
    }

    @Override
    public float[][] getRarityProbabilitiesMatrix() {
        return TacticalsManager.getConfig().getProbabilityMatrix();
    }

    @Override
    public DrawRarity getCurrentSpecialTreatmentMinRarity() {
        // Looks up the level through getCurrentLevel, so it uses the same chest level as the
        // probability lookups.
        return TacticalsManager.getConfig().getSpecialMinRarityForLevel(getCurrentLevel());
    }

    @Override
    public int getMaxLevel() {
        // The count of thresholds, which the base class treats as one past the last usable level.
        return TacticalsManager.getConfig().getChestLevels().length;
    }

    @Override
    public float getCurrentLevelProgress() {
        return TacticalsManager.getSaveData().getDrawAmount();
    }

    @Override
    public float getCurrentLevelRequiredProgress() {
        int currentLevel = TacticalsManager.getChestLevel();
        int[] chestLevels = TacticalsManager.getConfig().getChestLevels();
        // A level at or beyond the last threshold index reads the final entry; with 3 thresholds
        // and level 5, index 2 is used.
        return chestLevels[Math.min(currentLevel, chestLevels.length - 1)];
    }
}
