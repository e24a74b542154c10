/*
 * Enumerates boost targets and resolves them from lowercase ids, so "self" gives `SELF`, while
 * "SELF" or an unknown id gives null.
 */
package com.dralevia.zombieoutpost.logic.fightboost;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.Locale;

public enum FightBoostTargetType {
	SELF,
	EVERYONE,
	ENEMY;

	private static final ObjectMap<String, FightBoostTargetType> ID_MAP = new ObjectMap<>();

	static {
		for (FightBoostTargetType value : values()) {
			ID_MAP.put(value.name().toLowerCase(Locale.US), value);
		}
	}

	public static FightBoostTargetType fromId (String id) {
		return ID_MAP.get(id);
	}

}
