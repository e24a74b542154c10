/*
 * Adapts the generic loadout manager to tactical items, keyed by item name. Equip and unequip are
 * ignored unless TacticalsManager holds the item; otherwise they delegate to the superclass and
 * then sync tacticals through RemoteSaveDataManager. Slot locking compares the draw count with
 * each slot's required draws. Quick-equip ranks the inventory with a comparator on rarity, then
 * score, then level, and keeps as many items as there are unlocked slots.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.loadout;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.events.TacticalEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalUnequippedEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.missions.managers.equip.UniversalQuicEquipStrategies;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TacticalsLoadoutManager extends ALoadoutManager<TacticalItem, String> {

    private static final Logger log = LoggerFactory.getLogger(TacticalsLoadoutManager.class);

    /**
     * Orders best first: higher rarity ordinal, then higher score, then higher level. With equal
     * rarity, scores 50 and 40 put the 50 first; with equal rarity and score, levels 3 and 5 put
     * the level 5 first.
     */
    private static final Comparator<TacticalItem> TACTICAL_COMPARATOR = (t1, t2) -> {
        // Comparing t2 against t1 reverses the natural order, giving high-to-low.
        int rarityCompare = Integer.compare(t2.getRarityOrdinal(), t1.getRarityOrdinal());
        if (rarityCompare != 0) {
            return rarityCompare;
        }
        // Then by Score (high to low)
        TacticalItemData data1 = TacticalsManager.getItemData(t1.getName());
        TacticalItemData data2 = TacticalsManager.getItemData(t2.getName());
        int scoreCompare = Integer.compare(data2.getScore(), data1.getScore());
        if (scoreCompare != 0) {
            return scoreCompare;
        }
        // Then by Level (high to low)
        return Integer.compare(t2.getLevel(), t1.getLevel());
    };

    @Override
    public void equip(TacticalItem item, int slot) {
        // An item the TacticalsManager does not hold is only logged, so the superclass call and
        // the remote sync are skipped.
        if(!TacticalsManager.hasItem(item.getName())) {
            log.warn("Tactical item {} is not in the inventory, hence can not be equipped", item.getName());
            return;
        }

        super.equip(item, slot);
        // The remote tactical sync runs only after the superclass equip has returned.
        RemoteSaveDataManager.updateUserTacticals();
    }

    @Override
    public void unequip(TacticalItem item) {
        if(!TacticalsManager.hasItem(item.getName())) {
            log.warn("Tactical item {} is not in the inventory, hence can not be unequipped", item.getName());
            return;
        }
        super.unequip(item);
        RemoteSaveDataManager.updateUserTacticals();
    }

    @Override
    public ItemLoadoutCollectionSaveData<String> getLoadouts() {
        return TacticalsManager.getSaveData().getLoadouts();
    }

    @Override
    public boolean isSlotLocked(int slot) {
        // Locked while draws are below the slot's requirement; reaching the requirement exactly
        // unlocks it.
        int requiredDraws = TacticalsManager.getDrawsRequiredToUnlockSlot(slot);
        return TacticalsManager.getDraws() < requiredDraws;
    }

    @Override
    public TacticalItem getItemData(String id) {
        return TacticalsManager.getItem(id);
    }

    @Override
    public String getSlotData(TacticalItem item) {
        return item.getName();
    }

    @Override
    public void fireEquippedEvent(TacticalItem item, int slot) {
        // Besides the typed equip event, a general TacticalEvent is fired carrying the name, level
        // and rarity enum name.
        TacticalEquippedEvent.fire(item, slot);
        TacticalEvent.fire(item.getName(), item.getLevel(), item.getRarity().name());
    }

    @Override
    public void fireUnequippedEvent(TacticalItem item, int slot) {
        // Unlike the pet manager, the slot index is passed on with the unequip event.
        TacticalUnequippedEvent.fire(item, slot);
    }

    @Override
    public void fireLoadoutChangedEvent(int toLoadout) {
        TacticalLoadoutChangedEvent.fire(toLoadout);
        RemoteSaveDataManager.updateUserTacticals();
    }

    @Override
    public void fireLoadoutTitleChangedEvent(int loadout) {
        TacticalLoadoutTitleChangedEvent.fire(loadout);
    }

    @Override
    public int getMaxSlots() {
        // A negative configured maximum is clamped to zero slots.
        return Math.max(0, TacticalsManager.getConfig().getMaxEquip());
    }

    @Override
    public Array<TacticalItem> getQuickEquipSuggestion() {
        Array<TacticalItem> loadOut = new Array<>();
        int availableSlots = getUnlockedSlotsAmount();
        Array<TacticalItem> inventory = getInventory();
        // The comparator decides which items come first, and availableSlots caps how many go into
        // the result.
        UniversalQuicEquipStrategies.pickTopN(inventory, TACTICAL_COMPARATOR, availableSlots, loadOut);
        return loadOut;
    }

    @Override
    public Array<TacticalItem> getInventory() {
        return TacticalsManager.getSaveData().getInventory();
    }
}
