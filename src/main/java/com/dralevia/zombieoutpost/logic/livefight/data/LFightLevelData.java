/*
 * Holds a level's encounters, which have no setter here. getEncounter clamps the requested level,
 * so any level past the end returns the last encounter and negative levels return the first.
 */
package com.dralevia.zombieoutpost.logic.livefight.data;

import com.badlogic.gdx.utils.Array;

public class LFightLevelData {

	private Array<LFightEncounterData> encounters;

	public Array<LFightEncounterData> getEncounters () {
		return encounters;
	}

	public LFightEncounterData getEncounter (int encounterLevel) {
		encounterLevel = Math.max(0, Math.min(encounterLevel, encounters.size - 1));
		return encounters.get(encounterLevel);
	}

	public int getEncountersCount () {
		return encounters.size;
	}
}
