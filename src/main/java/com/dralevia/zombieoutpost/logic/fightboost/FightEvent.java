/*
 * Enumerates fight events, each with a fixed snake_case id. `fromId` looks up that exact id; an
 * unknown id is logged as an error and null is returned.
 */
package com.dralevia.zombieoutpost.logic.fightboost;

import com.badlogic.gdx.utils.ObjectMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum FightEvent {
	FIGHT_START("fight_start"),
	ROUND_START("round_start"),
	ROUND_END("round_end"),
	OWN_TURN_START("own_turn_start"),
	OWN_TURN_END("own_turn_end"),
	ENEMY_TURN_START("enemy_turn_start"),
	ENEMY_TURN_END("enemy_turn_end"),
	TOOK_DAMAGE("took_damage"),
	ATTACKED("attacked");

	private static final Logger log = LoggerFactory.getLogger(FightEvent.class);

	private static final ObjectMap<String, FightEvent> ID_MAP = new ObjectMap<>();
	static {
		for (FightEvent value : values()) {
			ID_MAP.put(value.eventId, value);
		}
	}

	private final String eventId;

	FightEvent (String eventId) {
		this.eventId = eventId;
	}

	public String getEventId () {
		return eventId;
	}

	public static FightEvent fromId (String id) {
		if (!ID_MAP.containsKey(id)) {
			log.error("Unknown fight event type: {}", id);
		}
		return ID_MAP.get(id);
	}

}
