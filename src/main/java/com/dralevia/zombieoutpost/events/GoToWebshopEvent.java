/*
 * Reports a move to the webshop, tagged with where it was started from, to both trackers named by
 * the annotations. The entry point is sent as a lowercase string rather than as the enum.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

import java.util.Locale;

@AppsFlierEvent(eventName = "go_to_webshop")
@TrackingEvent(eventName = "go_to_webshop")
public class GoToWebshopEvent extends Event {
	public enum EntryPoint {
		TOP_UP_METHOD_DIALOG, SHOP_WIDGET
	}

	@TrackingField(fieldName = "entry_point")
	@AppsflierTrackingField(fieldName = "entry_point")
	private String entryPoint;

	public static void fire(EntryPoint entryPoint) {
		EventModule eventModule = API.get(EventModule.class);

		GoToWebshopEvent event = eventModule.obtainFreeEvent(GoToWebshopEvent.class);

		// Locale.US keeps the lowercasing independent of the device locale, so SHOP_WIDGET always
		// becomes shop_widget. A null entryPoint throws here, before anything is fired.
		event.entryPoint = entryPoint.name().toLowerCase(Locale.US);

		eventModule.fireEvent(event);
	}
}
