/*
 * Builds ChestCountRequirementData from an element's id and its eq, gte, lte, gt and lt
 * attributes. Each comparator attribute that is present is read as an int, and absent ones stay
 * null. Elements without an id or without any comparator are logged and rejected with null, so
 * this path never builds data with an empty id.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Reads chestCount requirement XML and builds ChestCountRequirementData.
public final class ChestCountRequirementReader {

    private static final Logger log = LoggerFactory.getLogger(ChestCountRequirementReader.class);

    private ChestCountRequirementReader() {
    }

    public static AOfferRequirementData parse(XmlReader.Element element) {
        String chestId = element.hasAttribute("id") ? element.getAttribute("id") : null;

        if (chestId == null || chestId.isEmpty()) {
            log.error("Missing id for chestCount requirement.");
            return null;
        }

        // Boxed Integer lets absent attributes stay null; getIntAttribute is called only when the
        // attribute exists.
        Integer equal = element.hasAttribute("eq") ? element.getIntAttribute("eq") : null;
        Integer greaterThanOrEqual = element.hasAttribute("gte") ? element.getIntAttribute("gte") : null;
        Integer lessThanOrEqual = element.hasAttribute("lte") ? element.getIntAttribute("lte") : null;
        Integer greaterThan = element.hasAttribute("gt") ? element.getIntAttribute("gt") : null;
        Integer lessThan = element.hasAttribute("lt") ? element.getIntAttribute("lt") : null;

        // With no comparator, isMet would pass for every count, so such an element is refused.
        if (equal == null && greaterThanOrEqual == null && lessThanOrEqual == null && greaterThan == null && lessThan == null) {
            log.error("Missing comparator for chestCount requirement. id='{}'", chestId);
            return null;
        }

        return new ChestCountRequirementData(
            chestId,
            equal,
            greaterThanOrEqual,
            lessThanOrEqual,
            greaterThan,
            lessThan
        );
    }
}
