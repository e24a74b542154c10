/*
 * Tracks a class selection as class_select, sending the given name under selected_class; fire
 * obtains, fills and fires the event through one EventModule reference.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "class_select")
public class ClassSelectEvent extends Event {

	@TrackingField(fieldName = "selected_class")
	private String selectedClassName;

	public static void fire(String selectedClassName) {
		EventModule eventModule = API.get(EventModule.class);
		ClassSelectEvent event = eventModule.obtainFreeEvent(ClassSelectEvent.class);
		event.selectedClassName = selectedClassName;

		eventModule.fireEvent(event);

	}
}
