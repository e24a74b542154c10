/*
 * Event with no data whose quickFire sends it through the EventModule without the caller obtaining
 * an instance.
 */
package com.dralevia.engine.events;

import com.dralevia.engine.api.API;

public class DisposeNowBecauseWeReloadingEvent extends Event {
	public static void quickFire() {
		API.get(EventModule.class).quickFire(DisposeNowBecauseWeReloadingEvent.class);
	}
}
