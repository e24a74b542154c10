/*
 * Event carrying a sign-in failure message. quickFire obtains an instance from EventModule, sets
 * its message, and fires it.
 */
package com.dralevia.engine.platform.auth;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import lombok.Getter;

public class SignInError extends Event {
	@Getter
	private String message;

	public static void quickFire(String message) {
		EventModule eventModule = API.get(EventModule.class);
		SignInError signInErrorEvent = eventModule.obtainFreeEvent(SignInError.class);
		signInErrorEvent.message = message;
		eventModule.fireEvent(signInErrorEvent);
	}

}
