/*
 * Turns a purchasedOffer XML element into PurchasedOfferTriggerData, trimming the offer attribute.
 */
package com.dralevia.engine.offers.campaigns.triggers.purchased.offer;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

/**
 * Reads {@code <purchasedOffer offer="..."/>}. A missing or blank offer matches any purchase.
 */
public final class PurchasedOfferTriggerReader {

	private static final String OFFER_KEY = "offer";

	private PurchasedOfferTriggerReader() {
	}

	public static AOfferTriggerData parse(XmlReader.Element element) {
		String offerId = element.getAttribute(OFFER_KEY, null);
		// Trimming before the empty test means an attribute of only spaces is stored as null, the
		// same as a missing one.
		if (offerId != null) {
			offerId = offerId.trim();
			if (offerId.isEmpty()) {
				offerId = null;
			}
		}
		return new PurchasedOfferTriggerData(offerId);
	}
}
