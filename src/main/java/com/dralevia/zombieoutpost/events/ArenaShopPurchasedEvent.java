/*
 * Announces a completed arena shop purchase: fire takes an event instance from the EventModule,
 * stores the offer data on it, then fires it, and listeners read the offer through getOfferData.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.arena.shop.ArenaShopOfferData;

public class ArenaShopPurchasedEvent extends Event {

	private ArenaShopOfferData offerData;

	public ArenaShopOfferData getOfferData() {
		return offerData;
	}

	public static void fire(ArenaShopOfferData offerData) {
		ArenaShopPurchasedEvent arenaShopPurchasedEvent = API.get(EventModule.class).obtainFreeEvent(ArenaShopPurchasedEvent.class);
		arenaShopPurchasedEvent.offerData = offerData;
		API.get(EventModule.class).fireEvent(arenaShopPurchasedEvent);
	}

}
