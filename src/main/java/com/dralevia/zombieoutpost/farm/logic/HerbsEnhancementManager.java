/*
 * Adapts the generic enhancement flow to herbs: items, level limits, milestones and costs come
 * from the farm save data and config, while the base class does the enhancing and calls back into
 * the hooks here. Each finished enhance saves locally and pushes the herb data to the remote save,
 * and enhance-all also opens the result screen with the info provider built in the constructor.
 */
package com.dralevia.zombieoutpost.farm.logic;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbEnhancedEvent;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.ui.screens.enhance.HerbsEnhanceScreen;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.managers.enhance.AEnhancementManager;
import com.dralevia.zombieoutpost.logic.missions.managers.enhance.screen.AEnhanceScreenInfoProvider;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;

/**
 * Herbs are enhanced from the farm inventory, with levels and costs from the farm config.
 */
public class HerbsEnhancementManager extends AEnhancementManager<Herb> {

    public HerbsEnhancementManager() {
        // The provider reads the base class's enhanced-items and previous-levels buffers each time
        // it is asked, rather than a copy taken here.
        infoProvider = new AEnhanceScreenInfoProvider<Herb>() {
            @Override
            public Array<Herb> getItems() {
                return getEnhancedItemsBuffer();
            }

            @Override
            public Array<Integer> getItemsPreviousLevels() {
                return getPreviousLevelsBuffer();
            }
        };
    }

    @Override
    protected void onSingleEnhanceCompleted(Herb item) {
        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserHerbs();
    }

    @Override
    protected void onEnhanceAllCompleted() {
        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserHerbs();
        // The screen opens only after the save and the remote update, and reads its results
        // through infoProvider.
        CustomScreenManager.show(HerbsEnhanceScreen.class).setData(infoProvider);
    }

    @Override
    public Array<Herb> getInventory() {
        return FarmManager.getSaveData().getInventory();
    }

    @Override
    protected void setItemLevel(Herb item, int newLevel) {
        item.setLevel(newLevel);
    }

    @Override
    protected void setQuantity(Herb item, int newQuantity) {
        item.setQuantity(newQuantity);
    }

    @Override
    protected int getMaxLevel() {
        return FarmManager.getConfig().getMaxLevel();
    }

    @Override
    protected int[] getEnhanceLevelMilestones() {
        return FarmManager.getConfig().getEnhanceLevelMilestones();
    }

    @Override
    protected int[] getEnhanceCosts() {
        return FarmManager.getConfig().getEnhanceCosts();
    }

    @Override
    protected void onItemEnhanced(Herb item) {
        HerbEnhancedEvent.fire(item);
    }
}
