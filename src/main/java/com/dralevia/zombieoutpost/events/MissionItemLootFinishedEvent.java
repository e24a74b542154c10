/*
 * Fires an event with no fields through the EventModule each time fire is called.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class MissionItemLootFinishedEvent extends Event {

	public static void fire () {
		MissionItemLootFinishedEvent event =  (API.get(EventModule.class))
				.obtainFreeEvent(MissionItemLootFinishedEvent.class);

		API.get(EventModule.class).fireEvent(event);
	}
}
