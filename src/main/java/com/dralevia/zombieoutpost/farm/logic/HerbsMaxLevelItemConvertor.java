/*
 * Ties the generic max-level conversion to herbs: the base class finds maxed herbs in the farm
 * inventory through the enhancement manager, draws replacements from the next rarity through the
 * farm draw machine, and adds them through the hooks here. Counted additions only change
 * quantities in the save data, so onConvertComplete saves once locally, updates the remote herbs
 * and then shows the grouped rewards.
 */
package com.dralevia.zombieoutpost.farm.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbAddedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbConvertedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbsAddedEvent;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.managers.convert.AMaxLevelItemConvertor;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.screens.drop.HerbConvertDropScreen;

/**
 * Binds the generic max-level conversion to herbs, like the books convertor.
 */
public class HerbsMaxLevelItemConvertor extends AMaxLevelItemConvertor<Herb, HerbItemData> {

    @Override
    protected boolean isItemMaxed(Herb item) {
        return FarmManager.get().getEnhancementManager().isItemMaxed(item);
    }

    @Override
    public int getConvertAmount() {
        return FarmManager.getConfig().getConvertAmount();
    }

    @Override
    protected HerbItemData drawFromRarity(int nextRarity) {
        return FarmManager.get().getDrawMachine().drawFromRarity(DrawRarity.fromNumber(nextRarity));
    }

    @Override
    protected void addItem(HerbItemData data) {
        // A single addition goes through FarmManager.addItem and then fires the plural herbs-added
        // event.
        FarmManager.addItem(data);
        API.get(EventModule.class).quickFire(HerbsAddedEvent.class);
    }

    @Override
    protected void addItem(HerbItemData data, int count) {
        // Null data or a count of zero or less adds nothing. Otherwise the save entry for the name
        // is fetched or created and its quantity raised by count, without saving here.
        if (data == null || count <= 0) return;
        Herb herb = FarmManager.getSaveData().getOrCreateItemSaveData(data.getName());
        herb.setQuantity(herb.getQuantity() + count);
        HerbAddedEvent.fire(herb, count);
    }

    @Override
    protected Iterable<Herb> getItems() {
        return FarmManager.getSaveData().getInventory();
    }

    @Override
    protected void fireConvertedEvent(Herb item) {
        HerbConvertedEvent.fire(item);
    }

    @Override
    protected void onConvertComplete(Array<HerbItemData> rewardsInOrder, ObjectIntMap<HerbItemData> rewards) {
        // Saving and the remote update run even when nothing was converted; only the reward screen
        // is skipped then.
        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserHerbs();

        if (rewardsInOrder == null || rewardsInOrder.isEmpty()) return;

        CustomScreenManager.show(HerbConvertDropScreen.class).setGroupedData(rewardsInOrder, rewards);
    }
}
