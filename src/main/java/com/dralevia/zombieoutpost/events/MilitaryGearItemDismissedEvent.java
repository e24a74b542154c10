/*
 * Tells listeners how many military gear items were dismissed. fire stores the amount and fires,
 * and listeners read it back with getDismissedAmount.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class MilitaryGearItemDismissedEvent extends Event {


	private int dismissedAmount;

	public int getDismissedAmount () {
		return dismissedAmount;
	}

	public static void fire (int dismissedAmount) {
		EventModule eventModule = API.get(EventModule.class);
		MilitaryGearItemDismissedEvent event = eventModule.obtainFreeEvent(MilitaryGearItemDismissedEvent.class);

		event.dismissedAmount = dismissedAmount;

		eventModule.fireEvent(event);
	}
}
