/*
 * Reads the version 2 layout, which groups progression rewards into tiers, each with its own stage
 * map, and adds optional barrier ranks on top of the version 1 leaderboard data.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.asmfile;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMRewardsData;

public class RReaderV2 extends RReaderV1 {
	public RReaderV2 (ASMRewardsData rewardsData) {
		super(rewardsData);
	}

	@Override
	protected void readProgressionRewards (XmlReader.Element element) {
		Array<OrderedMap<Integer, RewardPayload>> progressionRewards = new Array<>();
		Array<XmlReader.Element> tiers = element.getChildByName("progressionRewards").getChildrenByName("tier");
		for (XmlReader.Element tierXml : tiers) {
			OrderedMap<Integer, RewardPayload> stageSpecific = new OrderedMap<>();
			Array<XmlReader.Element> rewards = tierXml.getChildrenByName("reward");
			for (int i = 0; i < rewards.size; i++) {
				XmlReader.Element rewardXml = rewards.get(i);
				// Stage is required here, and a repeated stage within one tier replaces the
				// earlier payload instead of failing.
				int stage = rewardXml.getIntAttribute("stage") - 1;
				RewardPayload rewardPayload = new RewardPayload(rewardXml);
				stageSpecific.put(stage, rewardPayload);
			}
			progressionRewards.add(stageSpecific);
		}

		rewardsData.setProgressionRewards(progressionRewards);
	}

	@Override
	protected void readLeaderboardRewards (XmlReader.Element element) {
		// The version 1 rewards, rank thresholds and maxRank are read first; only barrier ranks
		// are added below.
		super.readLeaderboardRewards(element);

		XmlReader.Element leaderboardRewards = element.getChildByName("leaderboardRewards");
		if (leaderboardRewards.hasAttribute("leaderboardBarrierRanks")) {
			String blockList = leaderboardRewards.getAttribute("leaderboardBarrierRanks");
			// Entries are parsed exactly as written, so "50,10,100" becomes 100,50,10 after
			// sorting, while a space, blank or non-numeric entry makes Integer.valueOf throw.
			String[] split = blockList.split(",");
			IntArray blockIntArray = new IntArray();
			for (String str: split) {
				int val = Integer.valueOf(str);
				blockIntArray.add(val);
			}
			// descending order
			blockIntArray.sort();
			blockIntArray.reverse();
			rewardsData.setLeaderboardBarrierRanks(blockIntArray);
		}
	}
}
