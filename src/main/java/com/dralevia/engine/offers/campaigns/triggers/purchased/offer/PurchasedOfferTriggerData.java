/*
 * Holds one purchasedOffer trigger condition, read from XML by PurchasedOfferTriggerReader and
 * tested by PurchasedOfferTriggerHandler against the id of the last purchased offer.
 */
package com.dralevia.engine.offers.campaigns.triggers.purchased.offer;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;

/**
 * Trigger that fires when an offer is purchased. A null or empty offer id matches any purchase.
 */
public class PurchasedOfferTriggerData extends AOfferTriggerData {

	private final String offerId;

	public String getOfferId() {
		return offerId;
	}

	public PurchasedOfferTriggerData(String offerId) {
		this.offerId = offerId;
	}

	public boolean matches(String purchasedOfferId) {
		if (offerId == null || offerId.isEmpty()) {
			return true;
		}
		// A null purchasedOfferId never matches a trigger that names an offer.
		return offerId.equals(purchasedOfferId);
	}
}
