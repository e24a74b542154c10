/*
 * Event with no payload; quickFire passes only the class to EventModule's quickFire.
 */
package com.dralevia.engine.events.list.billing;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ProductProvisionCritFailureEvent extends Event {
	public static void quickFire () {
		API.get(EventModule.class).quickFire(ProductProvisionCritFailureEvent.class);
	}
}
