/*
 * Decides, slot by slot, whether a guaranteed exotic gear drop is due. A slot qualifies only when
 * the account has no recorded USD purchases, the player owns no exotic item in that slot, and that
 * slot's delay from dropDelayMapSeconds has passed since the time GearUpgradeData stores for it.
 * shouldIncludeExDrop and getCurrentExDropSlot both scan slots in PeacefulGearSlot.CACHED order
 * using that same test.
 */
package com.dralevia.zombieoutpost.logic.gear;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;

public class GuaranteedDropManager {

    private static final long DAY_IN_SECONDS = 86400;

    /**
     * Per-slot delays in seconds: one day for head, three for body, four for hand and five for
     * accessory. They are passed straight to haveSecondsPassedFrom.
     */
    public static final ObjectMap<PeacefulGearSlot, Long> dropDelayMapSeconds = new ObjectMap<>();
    static {
        dropDelayMapSeconds.put(PeacefulGearSlot.HEAD, DAY_IN_SECONDS);
        dropDelayMapSeconds.put(PeacefulGearSlot.BODY, 3 * DAY_IN_SECONDS);
        dropDelayMapSeconds.put(PeacefulGearSlot.HAND, 4 * DAY_IN_SECONDS);
        dropDelayMapSeconds.put(PeacefulGearSlot.ACCESSORY, 5 * DAY_IN_SECONDS);
    }

    public boolean shouldIncludeExDrop() {
        for (PeacefulGearSlot slot : PeacefulGearSlot.CACHED) {
            if (shouldDropExGearForSlot(slot)) {
                return true;
            }

        }

        return false;
    }

    /**
     * Returns the first qualifying slot in CACHED order, or null when none qualifies. When several
     * slots are due, each call picks only one.
     */
    public PeacefulGearSlot getCurrentExDropSlot() {
        for (PeacefulGearSlot slot : PeacefulGearSlot.CACHED) {
            if (shouldDropExGearForSlot(slot)) {
                return slot;
            }

        }

        return null;
    }

    public boolean shouldDropExGearForSlot(PeacefulGearSlot slot) {
        SaveData saveData = API.get(SaveData.class);

        float purchaseAmountUSD = saveData.getUniversalAccount().getPurchaseInfo().getPurchaseAmountUSD();

        // Any nonzero spend rules out every slot before gear save data is read.
        if (purchaseAmountUSD > 0) {
            return false;
        }
        
        if (hasExGearForSlot(slot)) {
            return false;
        }

        GearUpgradeData gearUpgradeData = saveData.get().getGearUpgradeData();

        // A slot with no stored timestamp gives false here, so no drop is due until that slot has
        // a time recorded.
        return gearUpgradeData.haveSecondsPassedFrom(slot, dropDelayMapSeconds.get(slot));
    }

    public boolean hasExGearForSlot(PeacefulGearSlot slot) {
        Array<ItemSaveData> itemGroups = API.get(SaveData.class).get().getPeacefulGearSaveData().getItemGroups();

        for (ItemSaveData itemSaveData : itemGroups) {
            PeacefulGearItemData peacefulGearItemData = itemSaveData.getPeacefulGearItemData();

            // Matches on slot and EXOTIC rarity only, so owning any single exotic item in the slot
            // is enough.
            if (peacefulGearItemData.getGearSlot() == slot && peacefulGearItemData.getRarity() == PeacefulRarity.EXOTIC) {
                return true;
            }
        }

        return false;
    }
}
