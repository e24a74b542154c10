/*
 * Holds the three optional conditions of a trade slot level trigger and tests a slot upgrade
 * against them. A negative level or a null slot id means that condition accepts any value.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.slot;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

import lombok.Getter;

@Getter
public class TradeSlotLevelChangedOfferTriggerData extends AOfferTriggerData {

    private final int globalLevel;
    private final int slotLevel;
    private final String slotId;

    public TradeSlotLevelChangedOfferTriggerData(int globalLevel, int slotLevel, String slotId) {
        this.globalLevel = globalLevel;
        this.slotLevel = slotLevel;
        this.slotId = slotId;
    }

    /**
     * Each condition can only reject, so an all-unset trigger (-1, -1, null) matches every
     * upgrade. For example, data (2, -1, null) matches any slot at global level 2. A set slot id
     * also rejects a null or empty upgraded id.
     */
    public boolean matches(int globalLevelIndex, int newSlotLevelIndex, String upgradedSlotId) {
        if (globalLevel >= 0 && globalLevel != globalLevelIndex) {
            return false;
        }

        if (slotLevel >= 0 && slotLevel != newSlotLevelIndex) {
            return false;
        }

        if (slotId != null && (upgradedSlotId == null || upgradedSlotId.isEmpty() || !slotId.equals(upgradedSlotId))) {
            return false;
        }

        return true;
    }
}
