/*
 * Builds an all-time adventure level requirement from the required level attribute, and falls back
 * to a requirement that never passes when that attribute is missing, empty or unparsable.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements.adventurelevel;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AllTimeAdventureLevelReachedRequirementReader {
    private static final Logger log = LoggerFactory.getLogger(AllTimeAdventureLevelReachedRequirementReader.class);

    private AllTimeAdventureLevelReachedRequirementReader() {
    }

    public static AOfferRequirementData parse(XmlReader.Element requirementElement) {
        String raw = requirementElement.getAttribute("level", null);
        // Whitespace-only text gets past this check, but parse then returns null, so it ends in
        // the second error branch with the same result.
        if (raw == null || raw.isEmpty()) {
            log.error("Invalid all-time adventure level requirement. level='{}'", raw);
            return InvalidAllTimeAdventureLevelRequirementData.INSTANCE;
        }

        AdventureLevel level = AdventureLevel.parse(raw);

        if (level == null) {
            log.error("Invalid all-time adventure level requirement. level='{}'", raw);
            return InvalidAllTimeAdventureLevelRequirementData.INSTANCE;
        }

        return new AllTimeAdventureLevelReachedRequirementData(level);
    }

    /**
     * A shared instance that always fails, so a malformed requirement still blocks rather than
     * being dropped.
     */
    private static final class InvalidAllTimeAdventureLevelRequirementData extends AOfferRequirementData {
        private static final InvalidAllTimeAdventureLevelRequirementData INSTANCE = new InvalidAllTimeAdventureLevelRequirementData();

        @Override
        public boolean isMet() {
            return false;
        }
    }
}
