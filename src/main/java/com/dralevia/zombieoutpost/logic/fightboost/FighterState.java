/*
 * Enumerates fighter states that boosts react to. The lookup accepts each name in all-lowercase or
 * all-uppercase form, so "took_damage" and "TOOK_DAMAGE" both give `TOOK_DAMAGE`, while mixed case
 * such as "Died" gives null.
 */
package com.dralevia.zombieoutpost.logic.fightboost;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.Locale;

public enum FighterState {
	ATTACKED,
	TOOK_DAMAGE,
	STUNNED_ENEMY,
	CRITTED_ENEMY,
	POISONED_ENEMY,
	OWN_ATTACK_DODGED,
	GOT_STUNNED,
	REGEN,
	DODGED,
	STUN_FINISHED,
	GOT_POISONED,
	GOT_CRITTED,
	GOT_STOLEN,
	STEAL,
	COMBO,
	DIED,
	SPAWNED,
	REACHED_DESTINATION,
	;

	private static final ObjectMap<String, FighterState> ID_MAP = new ObjectMap<>();

	static {
		for (FighterState value : values()) {
			ID_MAP.put(value.name().toLowerCase(Locale.US), value);
			ID_MAP.put(value.name().toUpperCase(Locale.US), value);
		}
	}

	public static FighterState fromId (String id) {
		return ID_MAP.get(id);
	}


}
