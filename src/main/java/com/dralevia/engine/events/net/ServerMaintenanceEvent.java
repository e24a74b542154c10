/*
 * Payload-free event; fire takes a pooled instance from EventModule and fires it unchanged.
 */
package com.dralevia.engine.events.net;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ServerMaintenanceEvent extends Event {
	public static void fire () {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.fireEvent(eventModule.obtainFreeEvent(ServerMaintenanceEvent.class));
	}
}
