/*
 * Passes an int rarity number to listeners. fire() stores it on an event from the EventModule and
 * fires it, and getRarityNumber() is its only accessor.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PetObtainEvent extends Event {

	private int rarityNumber;

	public int getRarityNumber() {
		return rarityNumber;
	}

	public static void fire(int rarityNumber) {
		EventModule eventModule = API.get(EventModule.class);
		final PetObtainEvent event = eventModule.obtainFreeEvent(PetObtainEvent.class);
		event.rarityNumber = rarityNumber;
		eventModule.fireEvent(event);
	}
}
