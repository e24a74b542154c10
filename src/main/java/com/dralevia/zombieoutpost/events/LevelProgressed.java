/*
 * Tracking event "progress" that reports a level progress percentage and the number of open slots.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "progress")
public class LevelProgressed extends Event {
	@TrackingField(fieldName = "percentage")
	public float progress;

	@TrackingField(fieldName = "open_slot_number")
	public int openSlotNumber;

	/**
	 * Stores the two values in the public fields and fires the event at once.
	 */
	public static void fireProgressEvent(float percentage, int openSlotCount) {

		LevelProgressed event = API.get(EventModule.class).obtainFreeEvent(LevelProgressed.class);

		event.progress = percentage;
		event.openSlotNumber = openSlotCount;

		API.get(EventModule.class).fireEvent(event);
	}

}
