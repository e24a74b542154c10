/*
 * Notifies listeners that clan war data changed by passing the ClanWarManager reference; fire
 * returns early when no EventModule is available.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.clanwar.ClanWarManager;

public class ClanWarDataUpdatedEvent extends Event {

	private ClanWarManager clanWarManager;

	public ClanWarManager getClanWarManager() {
		return clanWarManager;
	}

	public void setClanWarManager(ClanWarManager clanWarManager) {
		this.clanWarManager = clanWarManager;
	}

	public static void fire(ClanWarManager clanWarManager) {
		EventModule eventModule = API.get(EventModule.class);
		if (eventModule == null) return;
		ClanWarDataUpdatedEvent event = eventModule.obtainFreeEvent(ClanWarDataUpdatedEvent.class);
		event.setClanWarManager(clanWarManager);
		eventModule.fireEvent(event);
	}

	@Override
	public void reset() {
		super.reset();
		// Unlike the clan list events, only the reference is dropped here; the manager is not
		// released to any pool.
		clanWarManager = null;
	}
}
