/*
 * Response model holding the day and quest points returned for a contribution, read after
 * unwrapping the payload with ClanWarJsonUtils.unwrapData.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ClanWarQuestContributionResponseData extends ADataModel {
	private int day;
	private int questPoints;

	public void setDay (int day) {
		this.day = day;
	}

	public void setQuestPoints (int questPoints) {
		this.questPoints = questPoints;
	}

	public int getDay () {
		return day;
	}

	public int getQuestPoints () {
		return questPoints;
	}

	@Override
	public void load (JsonValue value) {
		// Reset runs before unwrapping, so a null payload or missing fields leave day and
		// questPoints at 0.
		reset();
		value = ClanWarJsonUtils.unwrapData(value);
		if (value == null) {
			return;
		}

		day = value.getInt("day", 0);
		questPoints = value.getInt("questPoints", 0);
	}

	@Override
	public void reset () {
		super.reset();
		day = 0;
		questPoints = 0;
	}
}
