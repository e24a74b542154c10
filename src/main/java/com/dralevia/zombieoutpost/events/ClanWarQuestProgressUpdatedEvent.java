/*
 * Notifies listeners of clan war quest progress with the quest manager, points gained and
 * optionally the quest involved. The two shorter fire overloads fill in 0 points and a null quest,
 * then delegate to the three-argument fire, which returns early if no EventModule exists.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.clanwar.ClanWarQuestData;
import com.dralevia.zombieoutpost.clanwar.ClanWarQuestManager;

public class ClanWarQuestProgressUpdatedEvent extends Event {

	private ClanWarQuestManager clanWarQuestManager;
	private int pointsGained;
	private ClanWarQuestData questData;

	public ClanWarQuestManager getClanWarQuestManager() {
		return clanWarQuestManager;
	}

	public void setClanWarQuestManager(ClanWarQuestManager clanWarQuestManager) {
		this.clanWarQuestManager = clanWarQuestManager;
	}

	public int getPointsGained() {
		return pointsGained;
	}

	public void setPointsGained(int pointsGained) {
		this.pointsGained = pointsGained;
	}

	public ClanWarQuestData getQuestData() {
		return questData;
	}

	public void setQuestData(ClanWarQuestData questData) {
		this.questData = questData;
	}

	public static void fire(ClanWarQuestManager clanWarQuestManager) {
		// Example: fire(manager) fires with pointsGained 0 and questData null, so listeners must
		// handle a missing quest.
		fire(clanWarQuestManager, 0, null);
	}

	public static void fire(ClanWarQuestManager clanWarQuestManager, int pointsGained) {
		fire(clanWarQuestManager, pointsGained, null);
	}

	public static void fire(ClanWarQuestManager clanWarQuestManager, int pointsGained, ClanWarQuestData questData) {
		EventModule eventModule = API.get(EventModule.class);
		if (eventModule == null) return;
		ClanWarQuestProgressUpdatedEvent event = eventModule.obtainFreeEvent(ClanWarQuestProgressUpdatedEvent.class);
		event.setClanWarQuestManager(clanWarQuestManager);
		event.setPointsGained(pointsGained);
		event.setQuestData(questData);
		eventModule.fireEvent(event);
	}

	@Override
	public void reset() {
		super.reset();
		// All three fields return to the same defaults the short overloads use, so a reused
		// instance carries nothing from its last firing.
		clanWarQuestManager = null;
		pointsGained = 0;
		questData = null;
	}
}
