/*
 * Carries the index of a station that levelled up. fireLevelUp takes an event instance from the
 * EventModule, sets the index and fires it, so listeners read the index through getStationIndex.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

/**
 * Fired when an ASM station levels up; carries the station's index.
 */
public class AsmStationUpgradeEvent extends Event {

	private int stationIndex;

	public int getStationIndex() {
		return stationIndex;
	}

	public static void fireLevelUp(int stationIndex) {
		EventModule eventModule = API.get(EventModule.class);
		// The instance comes from the module rather than from new, so the index is set on every
		// fire.
		AsmStationUpgradeEvent event = eventModule.obtainFreeEvent(AsmStationUpgradeEvent.class);
		event.stationIndex = stationIndex;
		eventModule.fireEvent(event);
	}
}
