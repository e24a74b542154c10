/*
 * Passes a MilitaryGear reference to listeners, which read it through getMilitaryGear. fire stores
 * the reference as given, with no null check, then fires.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;

public class MissionItemSkinVisibilityChangeEvent extends Event{

	private MilitaryGear militaryGear;

	public MilitaryGear getMilitaryGear () {
		return militaryGear;
	}

	public static void fire (MilitaryGear militaryGear) {
		MissionItemSkinVisibilityChangeEvent event =  (API.get(EventModule.class))
				.obtainFreeEvent(MissionItemSkinVisibilityChangeEvent.class);

		event.militaryGear = militaryGear;

		API.get(EventModule.class).fireEvent(event);
	}
}
