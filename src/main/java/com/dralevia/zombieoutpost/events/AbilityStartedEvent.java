package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

/**
 * Fired when an ability becomes active; carries the ability's name.
 */
public class AbilityStartedEvent extends Event {

	private String name;

	public String getName() {
		return name;
	}

	public static void fire(String name) {
		EventModule eventModule = API.get(EventModule.class);
		AbilityStartedEvent event = eventModule.obtainFreeEvent(AbilityStartedEvent.class);
		event.name = name;
		eventModule.fireEvent(event);
	}

	@Override
	public void reset() {
		super.reset();
		name = null;
	}
}
