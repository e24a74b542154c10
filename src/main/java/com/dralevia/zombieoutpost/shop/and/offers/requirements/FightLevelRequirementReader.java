/*
 * Reads min and max into FightLevelRequirementData. A missing min defaults to 1 and a missing max
 * to Integer.MAX_VALUE, which no int level exceeds.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;

public final class FightLevelRequirementReader {

    private FightLevelRequirementReader() {
    }

    public static AOfferRequirementData parse(XmlReader.Element element) {
        // Levels in XML are 1-based.
        int minLevel = element.getIntAttribute("min", 1);
        int maxLevel = element.getIntAttribute("max", Integer.MAX_VALUE);

        return new FightLevelRequirementData(minLevel, maxLevel);
    }
}
