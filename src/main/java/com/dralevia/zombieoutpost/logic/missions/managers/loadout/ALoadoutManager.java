/*
 * Shared loadout logic, typed by the item object and by the value a slot stores. Subclasses supply
 * storage through getLoadouts, conversion between items and slot values, slot count, locking and
 * event firing. This class builds loadout switching, equip, unequip, renaming and quick equip on
 * top of them. Each operation that changes data updates the loadout, saves SaveData, and only then
 * fires its event, so listeners see persisted state.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.loadout;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ALoadoutManager<ItemData, SlotData> implements ILoadoutManager<ItemData, SlotData> {
    private static final Logger log = LoggerFactory.getLogger(ALoadoutManager.class);

    @Override
    public ItemLoadoutSaveData<SlotData> getCurrentLoadout() {
        return this.getLoadouts().getCurrentLoadout();
    }

    @Override
    public void setCurrentLoadout(int loadout) {
        this.getLoadouts().setCurrentLoadoutIndex(loadout);
        API.get(SaveData.class).save();
        this.fireLoadoutChangedEvent(loadout);
    }

    @Override
    public int getUnlockedSlotsAmount() {
        int slots = 0;
        for (int i = 0; i < this.getMaxSlots(); i++) {
            // Counts unlocked slots below getMaxSlots; for example, a max of 5 with slots 3 and 4
            // locked gives 3.
            if (isSlotLocked(i)) continue;

            slots++;
        }
        return slots;
    }

    @Override
    public void setCurrentLoadout(ItemLoadoutSaveData<SlotData> loadout) {
        // Only the loadout's index is used, so the argument must come from this manager's own
        // collection.
        this.setCurrentLoadout(loadout.getIndex());
    }

    @Override
    public void equip(ItemData itemData) {
        int emptyIndex = this.getEmptySlotIndexInCurrentLoadout();
        // -1 means no unlocked slot is empty, including when every slot is locked; the item is
        // then logged and not equipped rather than replacing anything.
        if (emptyIndex == -1) {
            ALoadoutManager.log.error("No empty slot found in current loadout, hence can not equip {}", itemData);
            return;
        }
        this.equip(itemData, emptyIndex);
    }

    @Override
    public void equip(ItemData itemData, int slot) {
        // The slot is not checked for locks or contents here, so an item already in it is
        // overwritten.
        this.getCurrentLoadout().putSlot(slot, this.getSlotData(itemData));
        API.get(SaveData.class).save();
        this.fireEquippedEvent(itemData, slot);
    }

    @Override
    public void unequip(ItemData itemData) {
        int slot = this.getSlotIndex(itemData);
        this.getCurrentLoadout().putSlot(slot, null);
        API.get(SaveData.class).save();
        this.fireUnequippedEvent(itemData, slot);
    }

    @Override
    public void unequipAll() {
        ItemLoadoutSaveData<SlotData> loadout = this.getCurrentLoadout();
        // Iterates a copy because unequip clears slots in the live loadout during the loop.
        Array<SlotData> slots = new Array<>(loadout.getSlots());

        for (SlotData slotData : slots) {
            if (slotData == null) continue;
            this.unequip(this.getItemData(slotData));
        }
    }

    @Override
    public int getEmptySlotIndexInCurrentLoadout() {
        ItemLoadoutSaveData<SlotData> loadout = this.getCurrentLoadout();
        // Returns the lowest unlocked index whose slot is empty.
        for (int i = 0; i < this.getMaxSlots(); i++) {
            if (this.isSlotLocked(i)) continue;

            if (loadout.getSlot(i) == null) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSlotIndex(ItemData itemData) {
        ItemLoadoutSaveData<SlotData> loadout = this.getCurrentLoadout();
        int maxSlots = this.getMaxSlots();
        for (int i = 0; i < maxSlots; i++) {
            SlotData slotData = loadout.getSlot(i);
            if (slotData == null) continue;

            // Matching uses equals on the converted slot value, so two items with equal slot
            // values count as the same equipped item.
            if (slotData.equals(this.getSlotData(itemData))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Equip the best items automatically, after unequipping everything in the current loadout.
     * <p> The logic for the suggestion is implemented by subclasses in {@link #getQuickEquipSuggestion()}
     */
    public final void quickEquip() {
        // The suggestion is built before unequipAll, while the old items are still equipped.
        Array<ItemData> quickEquipSuggestion = getQuickEquipSuggestion();

        int maxSlots = getMaxSlots();

        unequipAll();


        // Index i only decides skipping; each kept suggestion goes to the first empty unlocked
        // slot through equip(item). For example, with slot 0 locked, suggestion 0 is skipped and
        // suggestion 1 lands in slot 1.
        for (int i = 0; i < Math.min(maxSlots, quickEquipSuggestion.size); i++) {
            ItemData suggestion = quickEquipSuggestion.get(i);
            if (isSlotLocked(i)) continue;

            equip(suggestion);
        }
    }

    public boolean isEquipped(ItemData itemData) {
        // Checks the current loadout only, not the other saved loadouts.
        return this.getSlotIndex(itemData) != -1;
    }

    @Override
    public void setLoadoutTitle(int loadoutIndex, String title) {
        this.getLoadouts().getLoadout(loadoutIndex).setTitle(title);
        API.get(SaveData.class).save();
        this.fireLoadoutTitleChangedEvent(loadoutIndex);
    }

}
