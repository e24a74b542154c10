/*
 * Turns an XML trigger element into ad-watched trigger data, reading only its optional sku
 * attribute.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.ad.watched;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

/**
 * Reads ad reward granted trigger data from XML.
 */
public final class AdWatchedOfferTriggerReader {

    private static final String SKU_KEY = "sku";

    private AdWatchedOfferTriggerReader() {
    }

    public static AOfferTriggerData parse(final XmlReader.Element element) {
        String sku = element.getAttribute(SKU_KEY, null);
        if (sku != null) {
            sku = sku.trim();
            // A blank or whitespace-only sku becomes null, which makes the trigger match every ad.
            if (sku.isEmpty()) {
                sku = null;
            }
        }

        return new AdWatchedOfferTriggerData(sku);
    }
}
