/*
 * Reports a book slot unlock as the tracked event book_slot_unlock, with the slot number sent
 * under the field name slot_number.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "book_slot_unlock")
public class BookSlotUnlockEvent extends Event {
	@TrackingField(fieldName = "slot_number")
	private int slot;

	public static void fire(int slot) {
		EventModule eventModule = API.get(EventModule.class);
		BookSlotUnlockEvent bookBuyEvent = eventModule.obtainFreeEvent(BookSlotUnlockEvent.class);

		// The slot is set before fireEvent so tracking and listeners see it; no range check is
		// made on it.
		bookBuyEvent.slot = slot;

		eventModule.fireEvent(bookBuyEvent);
	}
}
