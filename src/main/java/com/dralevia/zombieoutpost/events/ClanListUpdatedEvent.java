/*
 * Delivers refreshed clan list data to listeners; fire skips everything when API has no
 * EventModule.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanListDialogData;

public class ClanListUpdatedEvent extends Event {

	private ClanListDialogData data;

	public ClanListDialogData getData() {
		return data;
	}

	public void setData(ClanListDialogData data) {
		this.data = data;
	}

	public static void fire(ClanListDialogData data) {
		EventModule eventModule = API.get(EventModule.class);
		if (eventModule == null) return;
		ClanListUpdatedEvent event = eventModule.obtainFreeEvent(ClanListUpdatedEvent.class);
		event.setData(data);
		eventModule.fireEvent(event);
	}

	@Override
	public void reset() {
		super.reset();
		// Reset frees the held data to Pooling.DATA_POOL, ending its validity for any listener
		// still holding it, then clears the field so it is not freed twice.
		if (data != null) Pooling.DATA_POOL.free(data);
		data = null;
	}
}
