/*
 * Notifies listeners that clan war save data changed, passing the ClanWarSaveManager; fire does
 * nothing if API has no EventModule registered.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.clanwar.ClanWarSaveManager;

public class ClanWarSaveDataUpdatedEvent extends Event {

	private ClanWarSaveManager clanWarSaveManager;

	public ClanWarSaveManager getClanWarSaveManager() {
		return clanWarSaveManager;
	}

	public void setClanWarSaveManager(ClanWarSaveManager clanWarSaveManager) {
		this.clanWarSaveManager = clanWarSaveManager;
	}

	public static void fire(ClanWarSaveManager clanWarSaveManager) {
		EventModule eventModule = API.get(EventModule.class);
		if (eventModule == null) return;
		ClanWarSaveDataUpdatedEvent event = eventModule.obtainFreeEvent(ClanWarSaveDataUpdatedEvent.class);
		event.setClanWarSaveManager(clanWarSaveManager);
		eventModule.fireEvent(event);
	}

	@Override
	public void reset() {
		super.reset();
		// Clearing the reference stops the event from holding the save manager after reset;
		// nothing is returned to a pool.
		clanWarSaveManager = null;
	}
}
