/*
 * Static helper that counts an event as pre-loaded exactly when its isAppCheck flag is set.
 */
package com.dralevia.engine.events.payments;

import com.dralevia.engine.events.Event;

public final class EventUtils {

	private EventUtils () {
		throw new UnsupportedOperationException();
	}

	public static boolean isPreLoadedEvent (Event event) {
		return event.isAppCheck();
	}
}
