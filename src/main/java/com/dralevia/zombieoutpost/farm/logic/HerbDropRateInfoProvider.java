/*
 * Feeds the shared drop-rate display with farm data: the level comes from FarmManager's farmhouse
 * level, the rates from the config's probability matrix, and the level bar from the saved
 * cart-claim count measured against the farmhouse level requirements.
 */
package com.dralevia.zombieoutpost.farm.logic;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;

/**
 * Herb drop rates by farmhouse level; progress is the number of herbs claimed from the cart.
 */
public class HerbDropRateInfoProvider extends DropRateInfoProvider {

    /**
     * Built once from DrawRarity.CACHE, so it follows that array's order.
     */
    private final Array<RarityStyle> rarityStyles = new Array<>();

    public HerbDropRateInfoProvider() {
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
        return FarmManager.getFarmhouseLevel();
    }

    @Override
    public float[][] getRarityProbabilitiesMatrix() {
        return FarmManager.getConfig().getProbabilityMatrix();
    }

    /**
     * Herbs have no special-draw treatment, so the lowest rarity is returned.
     */
    @Override
    public DrawRarity getCurrentSpecialTreatmentMinRarity() {
        return DrawRarity.CACHE[0];
    }

    @Override
    public int getMaxLevel() {
        // One level per farmhouse requirement entry.
        return FarmManager.getConfig().getFarmhouseLevelUnlockReqs().length;
    }

    @Override
    public float getCurrentLevelProgress() {
        return FarmManager.getSaveData().getCartClaimedAmount();
    }

    @Override
    public float getCurrentLevelRequiredProgress() {
        int[] levels = FarmManager.getConfig().getFarmhouseLevelUnlockReqs();
        if (levels.length == 0) return 0;
        // The level is clamped to the last entry: with requirements {10, 30, 60}, level 1 reads 30
        // and level 5 reads 60; an empty requirement list gives 0.
        return levels[Math.min(getCurrentLevel(), levels.length - 1)];
    }
}
