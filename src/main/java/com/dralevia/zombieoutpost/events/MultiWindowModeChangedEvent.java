/*
 * Notifies listeners when multi-window mode is entered or left, carrying the new state, which they
 * read with isInMultiWindowMode.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class MultiWindowModeChangedEvent extends Event {

	private boolean inMultiWindowMode;

	public boolean isInMultiWindowMode () {
		return inMultiWindowMode;
	}

	public static void fire (boolean inMultiWindowMode) {
		MultiWindowModeChangedEvent event = (API.get(EventModule.class))
				.obtainFreeEvent(MultiWindowModeChangedEvent.class);

		event.inMultiWindowMode = inMultiWindowMode;

		API.get(EventModule.class).fireEvent(event);
	}

	/**
	 * Restores the flag to its default of false after the base reset runs.
	 */
	@Override
	public void reset() {
		super.reset();
		inMultiWindowMode = false;
	}
}
