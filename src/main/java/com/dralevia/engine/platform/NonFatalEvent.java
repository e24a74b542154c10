/*
 * Event carrying a throwable reported as non-fatal; fire fills an instance obtained from the
 * EventModule and dispatches it.
 */
package com.dralevia.engine.platform;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class NonFatalEvent extends Event {

	private Throwable throwable;

	public static void fire(Throwable throwable) {
		EventModule eventModule = API.get(EventModule.class);
		// The instance comes from obtainFreeEvent rather than from a constructor.
		NonFatalEvent event = eventModule.obtainFreeEvent(NonFatalEvent.class);
		event.throwable = throwable;
		eventModule.fireEvent(event);
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
