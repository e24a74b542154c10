/*
 * Parses an all-time-adventure-level-reached trigger from the level attribute of an XML element;
 * the class offers only a static method and cannot be instantiated.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.adventure.level;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.requirements.adventurelevel.AdventureLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AllTimeAdventureLevelReachedOfferTriggerReader {

    private static final Logger log = LoggerFactory.getLogger(AllTimeAdventureLevelReachedOfferTriggerReader.class);

    private AllTimeAdventureLevelReachedOfferTriggerReader() {
    }

    /**
     * Logs an error and returns null when the level attribute is missing, empty or rejected by
     * AdventureLevel.parse, so callers must be ready for null.
     */
    public static AOfferTriggerData parse(final XmlReader.Element triggerEntryElement) {
        final String levelChecker = triggerEntryElement.getAttribute("level", null);
        if (levelChecker == null || levelChecker.isEmpty()) {
            log.error("Invalid all-time adventure level reached trigger. level='{}'", levelChecker);
            return null;
        }

        // The text is passed to the parser untrimmed.
        final AdventureLevel level = AdventureLevel.parse(levelChecker);
        if (level == null) {
            log.error("Invalid all-time adventure level reached trigger. level='{}'", levelChecker);
            return null;
        }

        return new AllTimeAdventureLevelReachedOfferTriggerData(level);
    }
}
