/*
 * Fires an event with no fields through the EventModule; quickFire is the only entry point and
 * sets nothing before firing.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class GameUIClickedEvent extends Event {
	public static void quickFire() {
		GameUIClickedEvent uiClickedEvent = API.get(EventModule.class).obtainFreeEvent(GameUIClickedEvent.class);

		API.get(EventModule.class).fireEvent(uiClickedEvent);
	}
}
