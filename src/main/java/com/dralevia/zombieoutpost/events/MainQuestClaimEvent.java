/*
 * Notifies listeners that a main quest was claimed, carrying the quest name, which listeners read
 * back with getName. fire sets the name, then fires.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class MainQuestClaimEvent extends Event {


	private String name;

	public String getName () {
		return name;
	}

	public static void fire (String name) {
		MainQuestClaimEvent event = (API.get(EventModule.class))
				.obtainFreeEvent(MainQuestClaimEvent.class);

		event.name = name;

		API.get(EventModule.class).fireEvent(event);
	}
}
