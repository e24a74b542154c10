/*
 * Carries a chest count to listeners, who read it through getCount.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class FreeChestOpenedEvent extends Event {

	private int count;
	public int getCount () {
		return count;
	}

	/**
	 * Looks up the EventModule through API.get twice, once to obtain the instance and once to fire
	 * it; the count is stored between the two steps.
	 */
	public static void fire (int count) {
		FreeChestOpenedEvent freeChestOpenedEvent =
				API.get(EventModule.class).obtainFreeEvent(FreeChestOpenedEvent.class);

		freeChestOpenedEvent.count = count;

		API.get(EventModule.class).fireEvent(freeChestOpenedEvent);
	}
}
