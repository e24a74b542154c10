/*
 * Carries a retrieved email address. fire takes a free instance from the EventModule, sets the
 * email and fires it, and getEmail reads it back.
 */
package com.dralevia.engine.events;

import com.dralevia.engine.api.API;

public class EmailRetrievedEvent extends Event{

	private String email;

	public String getEmail() {
		return email;
	}

	public static void fire(String email) {
		EmailRetrievedEvent emailRetrievedEvent = API.get(EventModule.class).obtainFreeEvent(EmailRetrievedEvent.class);
		emailRetrievedEvent.email = email;
		API.get(EventModule.class).fireEvent(emailRetrievedEvent);
	}
}
