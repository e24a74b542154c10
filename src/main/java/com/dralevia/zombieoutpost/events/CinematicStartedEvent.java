/*
 * Carries the id of a cinematic that has started. fire takes an event instance from the
 * EventModule, sets the id and fires it. reset clears the id so the instance can be reused.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

/**
 * Fired when a cinematic starts; the id is the name of its spine asset.
 */
public class CinematicStartedEvent extends Event {

	private String id;

	public String getId() {
		return id;
	}

	public static void fire(String id) {
		EventModule eventModule = API.get(EventModule.class);
		CinematicStartedEvent event = eventModule.obtainFreeEvent(CinematicStartedEvent.class);
		event.id = id;
		eventModule.fireEvent(event);
	}

	@Override
	public void reset() {
		super.reset();
		// Clearing id after the base reset means a reused instance never carries an earlier
		// cinematic's id.
		id = null;
	}
}
