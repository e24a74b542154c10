/*
 * A rush save state that stores nothing. read, write and load are empty, and
 * getBarrierRewardsToClaim returns null, so callers get no barrier rewards from it.
 */
package com.dralevia.zombieoutpost.rush.roadmap;

import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.rush.IRushSaveState;

public class FlagshipRushStateModel extends ADataModel implements IRushSaveState {
	@Override
	public ADataModel getADataModel() {
		return this;
	}

	@Override
	public IntSet getBarrierRewardsToClaim() {
		return null;
	}

	@Override public void read(Json json, JsonValue data) {
	}

	@Override public void write(Json json) {

	}

	@Override public void load(JsonValue initialData) {

	}
}
