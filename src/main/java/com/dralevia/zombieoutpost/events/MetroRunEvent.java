/*
 * Tracks a metro run with its level and outcome, using the Outcome enum inherited from ModeEvent.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "missions")
@TrackingEvent(eventName = "metro_run")
public class MetroRunEvent extends ModeEvent {

	@TrackingField(fieldName = "metro_level")
	protected int metroRunLevel;

	@TrackingField(fieldName = "outcome")
	protected String outcome;

	/**
	 * The tier maps to a level based on the outcome: a WIN on tier 5 reports metro_level 4, and a
	 * LOSE on tier 5 reports 5. The outcome is sent as the uppercase enum name.
	 */
	public static void fire(int tier, Outcome outcome) {
		MetroRunEvent instance = API.get(EventModule.class).obtainFreeEvent(MetroRunEvent.class);

		// on win we count each level starting from 0
		instance.metroRunLevel = (outcome == Outcome.WIN) ? (tier - 1) : tier;

		instance.outcome = outcome.name();

		API.get(EventModule.class).fireEvent(instance);
	}
}
