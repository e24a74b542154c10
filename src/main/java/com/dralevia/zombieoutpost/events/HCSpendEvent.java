/*
 * Event carrying an amount of hard currency spent, read back through getValue.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class HCSpendEvent extends Event {

	private int value;

	public int getValue() {
		return value;
	}


	/**
	 * Takes the event from the EventModule, stores the amount and fires it.
	 */
	public static void fire(int value) {
		HCSpendEvent event = API.get(EventModule.class).obtainFreeEvent(HCSpendEvent.class);
		event.value = value;
		API.get(EventModule.class).fireEvent(event);
	}
}
