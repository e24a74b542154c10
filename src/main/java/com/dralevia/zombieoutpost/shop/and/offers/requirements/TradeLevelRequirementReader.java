/*
 * Reads the min and max attributes into a TradeLevelRequirementData.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;

public final class TradeLevelRequirementReader {
    private TradeLevelRequirementReader() {}

    public static AOfferRequirementData parse(XmlReader.Element element) {
        int min = element.getIntAttribute("min", 0);
        // A missing min gives 0 and a missing max gives Integer.MAX_VALUE, so an element with
        // neither matches every index from 0 up. An explicit max of 0 also removes the upper
        // bound.
        int max = element.getIntAttribute("max", Integer.MAX_VALUE);
        return new TradeLevelRequirementData(min, max);
    }
}
