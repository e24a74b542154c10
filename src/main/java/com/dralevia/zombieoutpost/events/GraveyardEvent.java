/*
 * Records a graveyard run for tracking, with the level reached and the outcome of the run.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "graveyard_run")
public class GraveyardEvent extends Event {
	public enum Outcome {
		WIN,
		LOSE
	}

	@TrackingField(fieldName = "graveyard_level")
	private int graveyardLevel;

	@TrackingField(fieldName = "outcome")
	private String outcome;

	/**
	 * The reported level depends on the outcome: tier 3 with WIN gives graveyard_level 2, and tier
	 * 3 with LOSE gives 3.
	 */
	public static void fire(int tier, Outcome outcome) {
		GraveyardEvent event = API.get(EventModule.class).obtainFreeEvent(GraveyardEvent.class);

		// on win we count each level starting from 0
		event.graveyardLevel = (outcome == Outcome.WIN) ? (tier - 1) : tier;

		// Stored as the enum's name, so the tracked value is the uppercase WIN or LOSE.
		event.outcome = outcome.name();

		API.get(EventModule.class).fireEvent(event);
	}
}
