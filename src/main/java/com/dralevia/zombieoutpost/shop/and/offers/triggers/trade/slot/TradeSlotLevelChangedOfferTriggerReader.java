/*
 * Builds trade slot level trigger data from an XML element. The global level comes from
 * "globalLevel", falling back to "location". The slot level comes from "slotLevel", falling back
 * to "level", and the slot id from "slot". A missing or empty attribute leaves its condition unset
 * (-1 or null), while a non-numeric or negative number logs an error and returns null instead of
 * data.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.trade.slot;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TradeSlotLevelChangedOfferTriggerReader {

    private static final int UNSET_GLOBAL_LEVEL = -1;
    private static final int UNSET_SLOT_LEVEL = -1;

    private static final Logger log = LoggerFactory.getLogger(TradeSlotLevelChangedOfferTriggerReader.class);

    private TradeSlotLevelChangedOfferTriggerReader() {
    }

    public static AOfferTriggerData parse(XmlReader.Element triggerElement) {
        String globalLevelString = triggerElement.getAttribute("globalLevel", null);
        String locationLevelString = triggerElement.getAttribute("location", null);
        // The primary attribute wins whenever it is present, even if empty. With globalLevel=""
        // and location="3" the source is "", so the global level stays unset.
        String globalLevelSource = globalLevelString != null ? globalLevelString : locationLevelString;

        int globalLevel = UNSET_GLOBAL_LEVEL;
        if (globalLevelSource != null && !globalLevelSource.isEmpty()) {
            globalLevel = parseNonNegativeInt(globalLevelSource);
            // Rejects both unparsable text (returned as -1) and explicit negatives such as "-2",
            // which parse successfully.
            if (globalLevel < 0) {
                log.error("Invalid trade slot level changed trigger global level. globalLevel='{}'", globalLevelSource);
                return null;
            }
        }

        String slotLevelString = triggerElement.getAttribute("slotLevel", null);
        String levelString = triggerElement.getAttribute("level", null);
        String slotLevelSource = slotLevelString != null ? slotLevelString : levelString;

        int slotLevel = UNSET_SLOT_LEVEL;
        if (slotLevelSource != null && !slotLevelSource.isEmpty()) {
            slotLevel = parseNonNegativeInt(slotLevelSource);
            if (slotLevel < 0) {
                log.error("Invalid trade slot level changed trigger slot level. slotLevel='{}'", slotLevelSource);
                return null;
            }
        }

        String slotId = triggerElement.getAttribute("slot", null);
        // An empty slot attribute becomes null, so matches treats it as any slot.
        if (slotId == null || slotId.isEmpty()) {
            slotId = null;
        }

        return new TradeSlotLevelChangedOfferTriggerData(globalLevel, slotLevel, slotId);
    }

    /**
     * Returns -1 for text Integer.parseInt rejects. A parsed negative is returned unchanged, and
     * callers treat any negative as invalid.
     */
    private static int parseNonNegativeInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            return -1;
        }
    }
}
