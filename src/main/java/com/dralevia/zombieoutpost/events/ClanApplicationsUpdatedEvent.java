/*
 * Delivers refreshed clan application list data to listeners and holds that data until reset. fire
 * silently does nothing when no EventModule is registered; otherwise it stores the data and fires.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.dialogs.apply.list.ClanApplicationListDialogData;

public class ClanApplicationsUpdatedEvent extends Event {

	private ClanApplicationListDialogData data;

	public ClanApplicationListDialogData getData() {
		return data;
	}

	public void setData(ClanApplicationListDialogData data) {
		this.data = data;
	}

	public static void fire(ClanApplicationListDialogData data) {
		EventModule eventModule = API.get(EventModule.class);
		if (eventModule == null) return;
		ClanApplicationsUpdatedEvent event = eventModule.obtainFreeEvent(ClanApplicationsUpdatedEvent.class);
		event.setData(data);
		eventModule.fireEvent(event);
	}

	@Override
	public void reset() {
		super.reset();
		// Returns the data to Pooling.DATA_POOL, so listeners must not keep the reference after
		// reset; nulling it afterwards prevents a second free on a later reset.
		if (data != null) Pooling.DATA_POOL.free(data);
		data = null;
	}
}
