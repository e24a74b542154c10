/*
 * Announces that a page opened, identified by its APage subclass rather than an instance; fire
 * stores the class and fires the event.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.ui.main.APage;

public class PageOpenedEvent extends Event {
	/**
	 * Package-private with a getter but no setter; fire writes it directly.
	 */
	Class<? extends APage> aClass;

	public Class<? extends APage> getAClass () {
		return aClass;
	}

	public static void fire (Class<? extends APage> aClass) {
		PageOpenedEvent event = API.get(EventModule.class).obtainFreeEvent(PageOpenedEvent.class);
		event.aClass =aClass;
		API.get(EventModule.class).fireEvent(event);
	}
}
