/*
 * Tracks a completed pet draw with its success rate, its ticket cost and its multiplier, each
 * under its own tracking field name.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "pet_draw_complete")
public class PetDrawCompleteEvent extends Event {

	@TrackingField(fieldName = "success_rate")
	private float successRate;

	@TrackingField(fieldName = "pet_tickets_spent")
	private int petTicketsSpent;

	@TrackingField(fieldName = "multiplier")
	private int multiplier;

	/**
	 * The amount argument is stored as petTicketsSpent and sent as pet_tickets_spent. All three
	 * values are copied as given, with no checks, before firing.
	 */
	public static void fire(float successRate, int amount, int multiplier) {
		EventModule eventModule = API.get(EventModule.class);
		PetDrawCompleteEvent event = eventModule.obtainFreeEvent(PetDrawCompleteEvent.class);

		event.successRate = successRate;
		event.petTicketsSpent = amount;
		event.multiplier = multiplier;

		eventModule.fireEvent(event);
	}
}
