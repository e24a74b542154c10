/*
 * Tracks the unlock of a herb slot and reports its number as slot_number. fire obtains an
 * instance, sets the slot and hands it to fireEvent.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "herb_slot_unlock")
public class HerbSlotUnlockEvent extends Event {

	@TrackingField(fieldName = "slot_number")
	private int slot;

	public static void fire(int slot) {
		EventModule eventModule = API.get(EventModule.class);
		HerbSlotUnlockEvent event = eventModule.obtainFreeEvent(HerbSlotUnlockEvent.class);

		event.slot = slot;

		eventModule.fireEvent(event);
	}
}
