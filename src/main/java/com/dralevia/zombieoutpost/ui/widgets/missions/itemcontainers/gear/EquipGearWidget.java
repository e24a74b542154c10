/*
 * Equipment slot tile for a single gear slot. It shows an equipped item, or a greyed slot icon
 * when the slot is empty. The amount label is always hidden, and the badge is offset inward by 20
 * in both directions.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;

public class EquipGearWidget extends PeacefulGearWidget {

    /**
     * Maps each of the four slots to the icon path shown when that slot is empty.
     */
    public static final ObjectMap<PeacefulGearSlot, String> slotRegions = new ObjectMap<>();

    static {
        slotRegions.put(PeacefulGearSlot.HEAD, "ui/icons/ui-gear-hat-icon");
        slotRegions.put(PeacefulGearSlot.BODY, "ui/icons/ui-gear-body-icon");
        slotRegions.put(PeacefulGearSlot.HAND, "ui/icons/ui-gear-hand-icon");
        slotRegions.put(PeacefulGearSlot.ACCESSORY, "ui/icons/ui-gear-special-icon");
    }

    public ItemSaveData getItemSaveData () {
        return itemSaveData;
    }

    private ItemSaveData itemSaveData;
    private final PeacefulGearSlot slot;

    public EquipGearWidget (PeacefulGearSlot slot) {
        super();
        this.slot = slot;
        setShowAmount(false);
        notificationOffsetX = 20;
        notificationOffsetY = 20;
    }

    @Override
    public void setData (ItemSaveData itemSaveData) {
        this.itemSaveData = itemSaveData;
        if (itemSaveData == null) {
            // An empty slot gets a flat squircle background, no border, the slot's icon tinted
            // grey, and no level.
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));
            setBorderDrawable(null);
            setIcon(Resources.getDrawable(slotRegions.get(slot), Color.valueOf("#7e7670")));
            setShowLevel(false);
        } else {
            // An equipped item uses the superclass display, then shows its level and its locked
            // state.
            super.setData(itemSaveData);
            setShowLevel(true);
            setLockedView(itemSaveData.isLocked());
        }
    }
}
