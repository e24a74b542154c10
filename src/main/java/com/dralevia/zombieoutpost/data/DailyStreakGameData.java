/*
 * Holds daily streak reward tables read from XML: one table per numbered streak iteration, plus a
 * fallback table from the default child. Each table maps a day number to the payload built from
 * that reward's payloads child.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;

public class DailyStreakGameData {
    private final IntMap<IterationRewards> iterationRewardsOverrides = new IntMap<>();
    private final IterationRewards defaultIterationRewards;

    public DailyStreakGameData(XmlReader.Element data) {
        for (XmlReader.Element iterationData : data.getChildrenByName("streak")) {
            // A repeated iteration number overwrites the earlier entry, so the last one in
            // document order wins.
            iterationRewardsOverrides.put(iterationData.getIntAttribute("iteration"), new IterationRewards(iterationData));
        }

        defaultIterationRewards = new IterationRewards(data.getChildByName("default"));
    }

    public IntMap<IterationRewards> getIterationRewardsOverrides() {
        return iterationRewardsOverrides;
    }

    public IterationRewards getDefaultIterationRewards() {
        return defaultIterationRewards;
    }

    public static class IterationRewards {
        private final IntMap<RewardPayload> dailyRewards = new IntMap<>();

        public IterationRewards(XmlReader.Element data) {
            for (XmlReader.Element rewardData : data.getChildrenByName("reward")) {
                // Duplicate day values keep only the last reward read.
                dailyRewards.put(rewardData.getIntAttribute("day"), new RewardPayload(rewardData.getChildByName("payloads")));
            }
        }

        public IntMap<RewardPayload> getDailyRewards() {
            return dailyRewards;
        }
    }
}
