/*
 * Tells listeners which currency and sku a rejected cost click involved, storing the currency's
 * identifier rather than the currency object.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class CostClickRejectedEvent extends Event {

	private String currencyIdentifier;

	private String sku;


	public String getCurrencyIdentifier() {
		return currencyIdentifier;
	}

	public String getSku() {
		return sku;
	}

	public static void fire(ICurrency currency, String sku) {
		// A null currency means no event is fired at all, while a null sku is passed through
		// unchanged.
		if (currency == null) {
			return;
		}
		CostClickRejectedEvent event = API.get(EventModule.class).obtainFreeEvent(CostClickRejectedEvent.class);
		event.currencyIdentifier = currency.getIdentifier();
		event.sku = sku;
		API.get(EventModule.class).fireEvent(event);
	}
}
