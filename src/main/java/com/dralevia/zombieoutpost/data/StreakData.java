/*
 * Maps each child's position to a reward payload built from its payloads element, so the third
 * child is stored under key 2.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;

public class StreakData {
	IntMap<RewardPayload> dailyRewards = new IntMap<>();

	public StreakData (XmlReader.Element streaksRoot) {
		for (int i = 0; i < streaksRoot.getChildCount(); i++) {
			XmlReader.Element streak = streaksRoot.getChild(i);
			XmlReader.Element payloadElement = streak.getChildByName("payloads");
			RewardPayload tempPayload = new RewardPayload(payloadElement);

			dailyRewards.put(i, tempPayload);
		}

	}

	public IntMap<RewardPayload> getDailyRewards () {
		return dailyRewards;
	}
}
