/*
 * Reads the min attribute into a VipOfferRequirementData.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;

public final class VipOfferRequirementReader {
    private VipOfferRequirementReader() {}

    public static AOfferRequirementData parse(XmlReader.Element element) {
        // A missing min defaults to 0, which lets any purchase total of 0 or more pass.
        int min = element.getIntAttribute("min", 0);
        return new VipOfferRequirementData(min);
    }
}
