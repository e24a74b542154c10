/*
 * Reads the version 1 layout: all progression rewards form one stage map, and leaderboard rewards
 * become a reward list plus a parallel list of rank thresholds.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.asmfile;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMRewardsData;

public class RReaderV1 extends AASMRReader {
	public RReaderV1 (ASMRewardsData rewardsData) {
		super(rewardsData);
	}

	@Override
	protected void readProgressionRewards (XmlReader.Element element) {
		Array<XmlReader.Element> rewards = element.getChildByName("progressionRewards").getChildrenByName("reward");
		Array<OrderedMap<Integer, RewardPayload>> progressionRewards = new Array<>();
		OrderedMap<Integer, RewardPayload> progreessionList = new OrderedMap<>();
		progressionRewards.add(progreessionList);
		for (int i = 0; i < rewards.size; i++) {
			XmlReader.Element rewardXml = rewards.get(i);
			// Stage attributes are one-based and stored zero-based; a missing stage defaults to
			// the reward's position, so the third reward becomes stage 2.
			int stage = rewardXml.getIntAttribute("stage", i + 1) - 1;
			// Two rewards landing on one stage abort loading, e.g. an explicit stage="2" followed
			// by an unmarked second reward.
			if (progreessionList.containsKey(stage)) {
				throw new RuntimeException("stages should not intersect: found intersection for stage " + stage);
			}
			RewardPayload rewardPayload = new RewardPayload(rewardXml);
			progreessionList.put(stage, rewardPayload);
		}

		rewardsData.setProgressionRewards(progressionRewards);
	}

	@Override
	protected void readLeaderboardRewards (XmlReader.Element element) {
		XmlReader.Element leaderboardRewards = element.getChildByName("leaderboardRewards");
		Array<XmlReader.Element> rewards = leaderboardRewards.getChildrenByName("reward");
		Array<RewardPayload> lbRewardPayloads = new Array<>();
		IntArray rankSplits = new IntArray();
		for (XmlReader.Element rewardXml: rewards) {
			RewardPayload rewardPayload = new RewardPayload(rewardXml);
			lbRewardPayloads.add(rewardPayload);
			// Each reward must carry a rank, appended in document order, so getRewardIndex relies
			// on them being listed in ascending rank.
			rankSplits.add(rewardXml.getInt("rank"));
		}

		rewardsData.setLeaderboardRewards(lbRewardPayloads);
		rewardsData.setRankSplits(rankSplits);
		// A missing maxRank gives 200, the upper end of the last rank label.
		rewardsData.setMaxRewardedRank(leaderboardRewards.getInt("maxRank", 200));
	}
}
