/*
 * Carries an item name and a float level to listeners. fire() sets both on an event obtained from
 * the EventModule before firing it, and the getters read them back.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class PeacefulGearAddedEvent extends Event {

	private String itemName;
	private float level;

	public String getItemName() {
		return itemName;
	}

	public float getLevel() {
		return level;
	}

	public static void fire(String itemName, float level) {

		PeacefulGearAddedEvent event = API.get(EventModule.class).obtainFreeEvent(PeacefulGearAddedEvent.class);
		event.itemName = itemName;

		event.level = level;
		API.get(EventModule.class).fireEvent(event);
	}
}
