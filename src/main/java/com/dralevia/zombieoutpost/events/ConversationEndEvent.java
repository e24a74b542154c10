/*
 * Carries the id of a conversation that has ended. fire takes an event instance from the
 * EventModule, sets the id and fires it. reset clears the id so the instance can be reused.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

/**
 * Fired when a conversation ends; the id is the conversation's id.
 */
public class ConversationEndEvent extends Event {

	private String id;

	public String getId() {
		return id;
	}

	public static void fire(String id) {
		EventModule eventModule = API.get(EventModule.class);
		ConversationEndEvent event = eventModule.obtainFreeEvent(ConversationEndEvent.class);
		event.id = id;
		eventModule.fireEvent(event);
	}

	@Override
	public void reset() {
		super.reset();
		// Clearing id after the base reset means a reused instance never carries an earlier
		// conversation's id.
		id = null;
	}
}
