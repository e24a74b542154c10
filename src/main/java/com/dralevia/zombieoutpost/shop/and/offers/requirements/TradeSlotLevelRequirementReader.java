/*
 * Reads the globalLevel, slot and slotLevel attributes into a TradeSlotLevelRequirementData. If
 * any of them is missing or invalid, the element is rejected with a logged error and a null
 * result.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TradeSlotLevelRequirementReader {
    private static final Logger log = LoggerFactory.getLogger(TradeSlotLevelRequirementReader.class);

    private TradeSlotLevelRequirementReader() {}

    public static AOfferRequirementData parse(XmlReader.Element element) {
        // The default of -1 stands for a missing attribute, so absent and negative values are
        // rejected alike, while 0 is accepted. slotLevel below follows the same rule.
        int globalLevel = element.getIntAttribute("globalLevel", -1);
        if (globalLevel < 0) {
            log.error("Invalid global level requirement. globalLevel='{}'", globalLevel);
            return null;
        }

        // Only an absent slot attribute is rejected. An empty one passes here, and the data then
        // never meets the requirement at the exact global level.
        String slotName = element.getAttribute("slot", null);
        if (slotName == null) {
            log.error("Missing slot name for trade slot level requirement.");
            return null;
        }

        int slotLevel = element.getIntAttribute("slotLevel", -1);
        if (slotLevel < 0) {
            log.error("Invalid slot level requirement. slotLevel='{}' for slot='{}'", slotLevel, slotName);
            return null;
        }

        return new TradeSlotLevelRequirementData(globalLevel, slotName, slotLevel);
    }
}
