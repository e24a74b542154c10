/*
 * Builds a purchase-count requirement for one offer id from an XML element. The eq, gte and lte
 * attributes become a lower and an upper count bound.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.engine.offers.campaigns.requirements.PurchasedOfferRequirementData;

public final class PurchasedOfferRequirementReader {
    private PurchasedOfferRequirementReader() {}

    public static AOfferRequirementData parse(XmlReader.Element element) {
        String offerId = element.getAttribute("offer", "");
        // A missing or empty offer attribute gives null without logging.
        if (offerId.isEmpty()) {
            return null;
        }

        // eq takes priority over gte and lte: eq="2" gives bounds 2 and 2.
        if (element.hasAttribute("eq")) {
            int eq = element.getIntAttribute("eq", 1);
            return new PurchasedOfferRequirementData(offerId, eq, eq);
        }

        // Without gte, the lower bound is 0 when only lte is given (lte="3" gives 0..3) and 1 when
        // neither is given. An absent lte leaves the upper bound at Integer.MAX_VALUE.
        int gte = element.hasAttribute("gte") ? element.getIntAttribute("gte", 0) : element.hasAttribute("lte") ? 0 : 1;
        int lte = element.hasAttribute("lte") ? element.getIntAttribute("lte", Integer.MAX_VALUE) : Integer.MAX_VALUE;
        return new PurchasedOfferRequirementData(offerId, gte, lte);
    }
}
