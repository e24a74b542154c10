/*
 * Builds an adventure-level range requirement from the optional min and max attributes of a
 * requirement element, and substitutes a requirement that never passes when a given bound cannot
 * be parsed.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements.adventurelevel;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AdventureLevelRequirementReader {
    private static final Logger log = LoggerFactory.getLogger(AdventureLevelRequirementReader.class);

    private AdventureLevelRequirementReader() {
    }

    public static AOfferRequirementData parse(XmlReader.Element requirementElement) {
        String rawMin = requirementElement.getAttribute("min", null);
        String rawMax = requirementElement.getAttribute("max", null);

        AdventureLevel minLevel = AdventureLevel.parse(rawMin);
        AdventureLevel maxLevel = AdventureLevel.parse(rawMax);

        // A bound counts as given when its attribute is present and non-empty. Whitespace-only
        // text counts as given but parses to null, so it takes the invalid branch, while an absent
        // attribute just leaves that side open.
        boolean hasMin = rawMin != null && !rawMin.isEmpty();
        boolean hasMax = rawMax != null && !rawMax.isEmpty();

        if ((hasMin && minLevel == null) || (hasMax && maxLevel == null)) {
            log.error("Invalid adventure level requirement. min='{}', max='{}'", rawMin, rawMax);
            return InvalidAdventureLevelRequirementData.INSTANCE;
        }

        return new AdventureLevelRequirementData(minLevel, maxLevel);
    }

    /**
     * A shared instance that always fails, so a broken bound blocks the requirement instead of
     * silently widening the range.
     */
    private static final class InvalidAdventureLevelRequirementData extends AOfferRequirementData {
        private static final InvalidAdventureLevelRequirementData INSTANCE = new InvalidAdventureLevelRequirementData();

        @Override
        public boolean isMet() {
            return false;
        }
    }
}
