/*
 * Reads the version 1 reward layout: a single tier of progression rewards keyed by zero-based
 * stage, plus leaderboard rewards with their rank values. The barrier and spinner hooks add
 * nothing, so only those two sections reach the data.
 */
package com.dralevia.zombieoutpost.logic.readers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;

public class RReaderV1 extends AUnifiedRReader {

    @Override
    protected void readProgressionRewards(XmlReader.Element xmlData) {
        // Without a progressionRewards child, progression data is left as it was.
        if (xmlData.hasChild("progressionRewards")) {
            Array<XmlReader.Element> rewards = xmlData.getChildByName("progressionRewards").getChildrenByName("reward");
            Array<OrderedMap<Integer, RewardPayload>> progressionRewards = new Array<>();
            OrderedMap<Integer, RewardPayload> rewardMap = new OrderedMap<>();

            // Version 1 has a single tier, so the list always holds exactly one map.
            progressionRewards.add(rewardMap);
            int i = 0;
            for (XmlReader.Element reward : rewards) {
                // The fallback counter is bumped for every reward, so a reward without a stage
                // gets its 1-based position; the third such reward ends up at stage 2 after the
                // subtraction.
                int stage = reward.getIntAttribute("stage", ++i) - 1;
                // A repeated stage, explicit or defaulted, aborts the read.
                if(rewardMap.containsKey(stage)){
                    throw new RuntimeException("stages should not intersect: found intersection for stage " + stage);
                }
                rewardMap.put(stage, new RewardPayload(reward));
            }
            rewardsData.setProgressionRewards(progressionRewards);
        }
    }

    /**
     * @param xmlData
     * barriers are not present in v1
     */
    @Override
    protected void readBarrierRewards(XmlReader.Element xmlData) {

    }

    @Override
    protected void readRankRewards(XmlReader.Element xmlData) {
        Array<XmlReader.Element> rewards = xmlData.getChildByName("leaderboardRewards").getChildrenByName("reward");
        Array<RewardPayload> lbRewards = new Array<>();
        IntArray rankSplits = new IntArray();
        for (XmlReader.Element reward : rewards) {
            RewardPayload rewardPayload = new RewardPayload(reward);
            lbRewards.add(rewardPayload);
            // Payloads and rank values are added at the same index, so the two lists stay
            // parallel.
            rankSplits.add(reward.getInt("rank"));
        }
        rewardsData.setLeaderboardRewards(lbRewards);
        rewardsData.setRankSplits(rankSplits);
    }
}
