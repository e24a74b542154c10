/*
 * Pooled record of one quest's point change for both sides: the quest id, its title, and the self
 * and opponent quest points, read from a JSON object.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarQuestActionDeltaData implements Pool.Poolable {
	private String questId;
	private String title;
	private int selfQuestPoints;
	private int opponentQuestPoints;

	public void setOpponentQuestPoints (int opponentQuestPoints) {
		this.opponentQuestPoints = opponentQuestPoints;
	}

	public void setQuestId (String questId) {
		this.questId = questId;
	}

	public void setSelfQuestPoints (int selfQuestPoints) {
		this.selfQuestPoints = selfQuestPoints;
	}

	public void setTitle (String title) {
		this.title = title;
	}

	public String getQuestId () {
		return questId;
	}

	public String getTitle () {
		return title;
	}

	public int getSelfQuestPoints () {
		return selfQuestPoints;
	}

	public int getOpponentQuestPoints () {
		return opponentQuestPoints;
	}

	/**
	 * Strings are read through ClanWarJsonUtils.getString, and absent point fields default to 0.
	 * Because reset runs first, a null value leaves every field at null or 0.
	 */
	public void load (JsonValue value) {
		reset();
		if (value == null) {
			return;
		}

		questId = ClanWarJsonUtils.getString(value, "questId");
		title = ClanWarJsonUtils.getString(value, "title");
		selfQuestPoints = value.getInt("selfQuestPoints", 0);
		opponentQuestPoints = value.getInt("opponentQuestPoints", 0);
	}

	@Override
	public void reset () {
		questId = null;
		title = null;
		selfQuestPoints = 0;
		opponentQuestPoints = 0;
	}
}
