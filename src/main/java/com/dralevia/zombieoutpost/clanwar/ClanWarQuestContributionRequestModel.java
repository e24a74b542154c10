/*
 * Pooled request model carrying a day and a map from quest id to count. The static block registers
 * its constructor with DATA_POOL so instances can be obtained from the pool.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.pooling.Pooling;

public class ClanWarQuestContributionRequestModel extends ABasicAPIClient.RequestModel {
	private final ObjectMap<String, Integer> quests = new ObjectMap<>();
	private int day;

	static {
		Pooling.DATA_POOL.addPool(ClanWarQuestContributionRequestModel::new, ClanWarQuestContributionRequestModel.class);
	}

	public void setDay (int day) {
		this.day = day;
	}

	public int getDay () {
		return day;
	}

	public ObjectMap<String, Integer> getQuests () {
		return quests;
	}

	public void setQuestCount (String questId, int count) {
		// Setting the same quest id again replaces its earlier count.
		quests.put(questId, count);
	}

	@Override
	public void reset () {
		super.reset();
		day = 0;
		quests.clear();
	}
}
