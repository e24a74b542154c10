package com.dralevia.zombieoutpost.logic.missions.managers.loadout;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.events.missions.militarygear.MilitaryGearEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.militarygear.MilitaryGearLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.militarygear.MilitaryGearLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.events.missions.militarygear.MilitaryGearUnequippedEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.managers.MilitaryGearManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Slot data and item data are the same MilitaryGear, so loadout slots hold the gear instances
 * themselves.
 */
public class MilitaryGearsLoadoutManager extends ALoadoutManager<MilitaryGear, MilitaryGear> {
    private static final Logger log = LoggerFactory.getLogger(MilitaryGearsLoadoutManager.class);
    /**
     * Power snapshot taken by the three-argument equip. fireEquippedEvent reports the current
     * power minus this value.
     */
    private long tmpPowerBeforeEquip = 0;

    /**
     * Equip a new military gear to a specific slot and optionally salvage the previously equipped gear.
     *
     * @param itemData The new military gear to equip.
     * @param slot     The slot index to equip the gear.
     * @param salvage  Whether to salvage the previously equipped gear.
     */
    public void equip(MilitaryGear itemData, int slot, boolean salvage) {
        // Remember the power before equipping, the equipped event reports the power change
        tmpPowerBeforeEquip = FightBalanceFormulas.calculatePower();

        MilitaryGear previousGearInSlot = getCurrentLoadout().getSlot(slot);
        // Salvaging happens only when the slot already held gear and the caller asked for it.
        if (previousGearInSlot != null && salvage) {
            // salvage the previous gear
            MilitaryGearManager.salvage(previousGearInSlot);
        }

        // Goes through this class's override, so the remote gear data is refreshed as well.
        equip(itemData, slot);

        // previousGearInSlot may be null when the slot was empty.
        MilitaryGearManager.checkSkinChange(previousGearInSlot, itemData);

        // This save comes after the salvage and the skin check, in addition to the save inside
        // super.equip.
        API.get(SaveData.class).save();
    }

    /**
     * Equip the military gear to a specific slot in the current loadout.
     *
     * @param itemData The military gear to equip.
     * @param slot     The slot to equip the gear to.
     */
    @Override
    public void equip(MilitaryGear itemData, int slot) {
        super.equip(itemData, slot);
        RemoteSaveDataManager.updateUserMilitaryGears();
    }

    /**
     * Unequip the military gear from the current loadout.
     *
     * @param itemData The military gear to unequip.
     */
    @Override
    public void unequip(MilitaryGear itemData) {
        super.unequip(itemData);
        RemoteSaveDataManager.updateUserMilitaryGears();
    }

    /**
     * Get the military gear loadouts.
     *
     * @return A collection of all military gear loadouts.
     */
    @Override
    public ItemLoadoutCollectionSaveData<MilitaryGear> getLoadouts() {
        return MilitaryGearManager.getSaveData().getLoadouts();
    }

    /**
     * Fire an event with the power change caused by equipping a military gear.
     *
     * @param item The military gear that was equipped.
     * @param slot The slot where the military gear was equipped.
     */
    @Override
    public void fireEquippedEvent(MilitaryGear item, int slot) {
        // The slot is clamped into the cache range: for example, -1 maps to the first MilitarySlot
        // and a too-large index to the last.
        MilitaryGearEquippedEvent.fire(FightBalanceFormulas.calculatePower() - tmpPowerBeforeEquip, MilitarySlot.CACHE[MathUtils.clamp(slot, 0, MilitarySlot.CACHE.length - 1)]);
    }

    /**
     * Fire an event when a military gear is unequipped from a slot.
     *
     * @param item The military gear that was unequipped.
     * @param slot The slot that the military gear was unequipped from.
     */
    @Override
    public void fireUnequippedEvent(MilitaryGear item, int slot) {
        MilitaryGearUnequippedEvent.fire(item, slot);
    }

    /**
     * Fire an event when the military gear loadout changes.
     *
     * @param slot The index of the new loadout.
     */
    @Override
    public void fireLoadoutChangedEvent(int slot) {
        MilitaryGearLoadoutChangedEvent.fire(slot);
        RemoteSaveDataManager.updateUserMilitaryGears();
    }

    /**
     * Fire an event when a military gear loadout's title has been changed.
     *
     * @param slot The index of the loadout whose title has changed.
     */
    @Override
    public void fireLoadoutTitleChangedEvent(int slot) {
        MilitaryGearLoadoutTitleChangedEvent.fire(slot);
    }

    /**
     * Get the maximum number of slots available for equipping military gear.
     *
     * @return The maximum number of slots.
     */
    @Override
    public int getMaxSlots() {
        // One slot for each entry in MilitarySlot.CACHE.
        return MilitarySlot.CACHE.length;
    }

    @Override
    public Array<MilitaryGear> getInventory() {
        return null;
    }

    /**
     * All slots report as locked, so military gear is never equipped into the first empty slot.
     */
    @Override
    public boolean isSlotLocked(int slot) {
        return true;
    }

    /**
     * Slot data and item data are the same military gear instance, so it is returned as is.
     *
     * @param slotData The military gear stored in the slot.
     * @return The same military gear.
     */
    @Override
    public MilitaryGear getItemData(MilitaryGear slotData) {
        return slotData;
    }

    /**
     * Slot data and item data are the same military gear instance, so it is returned as is.
     *
     * @param itemData The military gear instance.
     * @return The same military gear.
     */
    @Override
    public MilitaryGear getSlotData(MilitaryGear itemData) {
        return itemData;
    }

    // Not implemented
    @Override
    public Array<MilitaryGear> getQuickEquipSuggestion() {
        return null;
    }

}
