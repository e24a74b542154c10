/*
 * Response model for a day's quest action deltas. Load unwraps the payload with
 * ClanWarJsonUtils.unwrapData, reads the day, and builds one ClanWarQuestActionDeltaData per
 * element of the actions array.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ClanWarQuestActionDeltasResponseData extends ADataModel {
	private final Array<ClanWarQuestActionDeltaData> actions = new Array<>();

	private int day;

	public void setDay (int day) {
		this.day = day;
	}

	public int getDay () {
		return day;
	}

	public Array<ClanWarQuestActionDeltaData> getActions () {
		return actions;
	}

	@Override
	public void load (JsonValue value) {
		reset();
		value = ClanWarJsonUtils.unwrapData(value);
		if (value == null) {
			return;
		}

		day = value.getInt("day", 0);
		// A missing actions key yields no entries; otherwise the array's children are walked in
		// order through child.next.
		JsonValue child = value.get("actions") == null ? null : value.get("actions").child;
		while (child != null) {
			// Each entry is a new object rather than a pooled one; reset only clears the array.
			ClanWarQuestActionDeltaData data = new ClanWarQuestActionDeltaData();
			data.load(child);
			actions.add(data);
			child = child.next;
		}
	}

	@Override
	public void reset () {
		super.reset();
		day = 0;
		actions.clear();
	}
}
