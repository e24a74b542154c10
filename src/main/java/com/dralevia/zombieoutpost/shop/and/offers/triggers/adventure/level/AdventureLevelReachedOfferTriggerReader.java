/*
 * Parses an adventure-level-reached trigger from the level attribute of an XML element.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.requirements.adventurelevel.AdventureLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdventureLevelReachedOfferTriggerReader {
    private static final Logger log = LoggerFactory.getLogger(AdventureLevelReachedOfferTriggerReader.class);

    /**
     * Logs an error and returns null when the attribute is missing, empty or cannot be parsed by
     * AdventureLevel.parse, so callers must handle a null result.
     */
    public static AOfferTriggerData parse(XmlReader.Element triggerEntryElement) {
        String levelChecker = triggerEntryElement.getAttribute("level", null);
        if (levelChecker == null || levelChecker.isEmpty()) {
            log.error("Invalid adventure level reached trigger. level='{}'", levelChecker);
            return null;
        }

        // Unlike the ad sku, the level text is not trimmed before parsing.
        AdventureLevel level = AdventureLevel.parse(levelChecker);

        if (level == null) {
            log.error("Invalid adventure level reached trigger. level='{}'", levelChecker);
            return null;
        }

        return new AdventureLevelReachedOfferTriggerData(level);
    }
}
