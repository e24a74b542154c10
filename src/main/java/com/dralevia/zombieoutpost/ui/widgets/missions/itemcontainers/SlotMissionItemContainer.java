/*
 * A mission item container bound to one equipment slot: it takes an item directly or picks the
 * slot's item out of a player data snapshot, and when empty it shows the slot's own icon.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;

public class SlotMissionItemContainer<T extends MEquipItem> extends MissionItemContainer<T> {

    /**
     * Holds the snapshot last passed to setData(MissionGlobalPlayerData); setEmpty resets it to
     * null.
     */
    protected MissionGlobalPlayerData missionGlobalPlayerData;

    protected MissionItemData.ItemSlot slot;
    protected final int emptyIconPad = 40;

    /**
     * Leaves slot null and skips setEmpty, so setSlot must run before anything that looks the slot
     * up.
     */
    public SlotMissionItemContainer() {
    }

    public SlotMissionItemContainer(MissionItemData.ItemSlot slot) {
        super();
        this.slot = slot;
        // Runs after slot is assigned because setEmpty looks up the empty icon by slot.
        setEmpty();
    }

    public void setSlot(MissionItemData.ItemSlot slot) {
        this.slot = slot;
    }

    @Override
    public void setData(T itemSaveData) {
        super.setData(itemSaveData);
        // The level is shown only for a real item, after the base class has taken it.
        if (itemSaveData == null) return;
        setLevel(itemSaveData.getLevel());
    }

    public void setData(MissionGlobalPlayerData missionGlobalPlayerData) {
        this.missionGlobalPlayerData = missionGlobalPlayerData;

        if (missionGlobalPlayerData == null) {
            setData((T) null);
        } else {
            ObjectMap<MissionItemData.ItemSlot, MEquipItem> equippedItems = missionGlobalPlayerData.getEquippedItems();
            // Unchecked cast: the item stored for this slot must be of the container's type T.
            setData((T) equippedItems.get(slot));
        }
    }

    @Override
    public void setEmpty() {
        super.setEmpty();

        // The empty icon is the slot's drawable from slotRegions, tinted grey.
        setIcon(Resources.getDrawable(slotRegions.get(slot), Color.valueOf("a09891")));

        missionGlobalPlayerData = null;

        iconCell.pad(emptyIconPad);
    }
}
