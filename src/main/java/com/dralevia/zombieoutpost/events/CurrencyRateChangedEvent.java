/*
 * Broadcasts a new currency rate as a float; fire obtains the event, sets the rate and fires it
 * with no validation of the value.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class CurrencyRateChangedEvent extends Event {

	private float rate;

	/**
	 * @return new currency rate
	 */
	public float getRate() {
		return rate;
	}

	public static void fire(float rate) {
		EventModule module = API.get(EventModule.class);
		CurrencyRateChangedEvent event = module.obtainFreeEvent(CurrencyRateChangedEvent.class);
		event.rate = rate;
		module.fireEvent(event);
	}
}
