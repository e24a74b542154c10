/*
 * Connects the generic loadout manager to herbs: slots store herb names, which getItemData turns
 * back into herbs through FarmManager, and the inventory and loadouts live in the farm save data.
 * Equip and unequip first require the herb to be in the inventory, then defer to the base class
 * and push the herbs to the remote save; the fire methods publish herb-specific events for each
 * change. The slot count comes from the config, and a slot opens once enough herbs have been
 * claimed from the cart.
 */
package com.dralevia.zombieoutpost.farm.logic;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbEquippedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbUnequippedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbsLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbsLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.managers.equip.UniversalQuicEquipStrategies;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.ALoadoutManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Herbs are stored in loadout slots by name, like books. Slots unlock with the number of herbs
 * claimed from the cart.
 */
public class HerbsLoadoutManager extends ALoadoutManager<Herb, String> {
    private static final Logger log = LoggerFactory.getLogger(HerbsLoadoutManager.class);

    @Override
    public void equip(Herb itemData, int slot) {
        // A herb not in the inventory is logged and skipped, with no base call, events or remote
        // update.
        if (!FarmManager.getSaveData().hasItem(itemData.getName())) {
            log.warn("item {} is not in the inventory, hence can not be equipped", itemData.getName());
            return;
        }
        super.equip(itemData, slot);
        RemoteSaveDataManager.updateUserHerbs();
    }

    @Override
    public void unequip(Herb itemData) {
        if (!FarmManager.getSaveData().hasItem(itemData.getName())) {
            log.warn("Item {} is not in the inventory, hence can not be unequipped", itemData.getName());
            return;
        }
        super.unequip(itemData);
        RemoteSaveDataManager.updateUserHerbs();
    }

    @Override
    public ItemLoadoutCollectionSaveData<String> getLoadouts() {
        return FarmManager.getSaveData().getLoadouts();
    }

    @Override
    public Array<Herb> getQuickEquipSuggestion() {
        Array<Herb> suggestion = new Array<>();
        // Suggests as many herbs as there are unlocked slots, chosen from the whole inventory by
        // the shared top-N strategy.
        UniversalQuicEquipStrategies.pickTopN(getInventory(), getUnlockedSlotsAmount(), suggestion);
        return suggestion;
    }

    @Override
    public Array<Herb> getInventory() {
        return FarmManager.getSaveData().getInventory();
    }

    @Override
    public boolean isSlotLocked(int slot) {
        // With a requirement of 20 for a slot, 19 claimed herbs keep it locked and 20 open it.
        return FarmManager.getSaveData().getCartClaimedAmount() < FarmManager.getClaimsRequiredToUnlockSlot(slot);
    }

    @Override
    public Herb getItemData(String slotData) {
        return FarmManager.getItem(slotData);
    }

    @Override
    public String getSlotData(Herb itemData) {
        return itemData.getName();
    }

    @Override
    public void fireEquippedEvent(Herb item, int slot) {
        // The event is taken from the event module's pool and filled in before it is fired.
        HerbEquippedEvent event = API.get(EventModule.class).obtainFreeEvent(HerbEquippedEvent.class);
        event.setItem(item);
        event.setSlot(slot);
        API.get(EventModule.class).fireEvent(event);
    }

    @Override
    public void fireUnequippedEvent(Herb item, int slot) {
        HerbUnequippedEvent event = API.get(EventModule.class).obtainFreeEvent(HerbUnequippedEvent.class);
        event.setItem(item);
        API.get(EventModule.class).fireEvent(event);
    }

    @Override
    public void fireLoadoutChangedEvent(int slot) {
        HerbsLoadoutChangedEvent.fire(slot);
        // A loadout change also updates the remote herb data.
        RemoteSaveDataManager.updateUserHerbs();
    }

    @Override
    public void fireLoadoutTitleChangedEvent(int slot) {
        HerbsLoadoutTitleChangedEvent.fire(slot);
    }

    @Override
    public int getMaxSlots() {
        // A negative configured count yields no slots.
        return Math.max(0, FarmManager.getConfig().getMaxEquip());
    }
}
