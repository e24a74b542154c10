/*
 * Builds cost-click trigger data from the optional currency and sku attributes of an XML element.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.cost.rejected;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

public final class CostClickRejectedOfferTriggerReader {

    private CostClickRejectedOfferTriggerReader() {
    }

    public static AOfferTriggerData parse(XmlReader.Element xmlElement) {
        String currencyIdentifier = xmlElement.hasAttribute("currency")
                ? xmlElement.getAttribute("currency")
                : null;
        String sku = xmlElement.hasAttribute("sku")
                ? xmlElement.getAttribute("sku")
                : null;

        // An element with neither attribute yields null rather than a trigger that would accept
        // every rejected click.
        if (currencyIdentifier == null && sku == null) {
            return null;
        }

        return new CostClickRejectedOfferTriggerData(currencyIdentifier, sku);
    }
}
