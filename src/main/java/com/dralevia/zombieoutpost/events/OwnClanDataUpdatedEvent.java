/*
 * Delivers updated clan data to listeners through getClanData. fire stores the given ClanData and
 * fires it through the EventModule.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.clans.ClanData;

public class OwnClanDataUpdatedEvent extends Event {

	private ClanData clanData;

	public ClanData getClanData () {
		return clanData;
	}

	public void setClanData (ClanData clanData) {
		this.clanData = clanData;
	}

	public static void fire (ClanData clanData) {
		EventModule eventModule = API.get(EventModule.class);

		// If no EventModule is available, the update is dropped silently instead of throwing.
		if (eventModule == null) return;

		OwnClanDataUpdatedEvent event = eventModule.obtainFreeEvent(OwnClanDataUpdatedEvent.class);
		event.setClanData(clanData);

		eventModule.fireEvent(event);
	}

	/**
	 * Clears the ClanData reference after the base reset, so the event no longer holds the object.
	 */
	@Override
	public void reset() {
		super.reset();

		this.clanData = null;
	}
}
