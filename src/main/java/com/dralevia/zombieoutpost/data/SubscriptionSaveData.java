/*
 * Keeps a map of accumulated bunker club rewards keyed by reward index, and counts how many are
 * waiting to be claimed.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.game.GameData;

@Deprecated
public class SubscriptionSaveData {
    private IntIntMap rewardAccumulationMap;

    public IntIntMap getRewardAccumulationMap() {
        return rewardAccumulationMap;
    }

    public SubscriptionSaveData() {
        rewardAccumulationMap = new IntIntMap(10);
    }

    /**
     * Writes one map key per reward in the bunker club repeat payload, keyed by that reward's
     * index.
     */
    public void giveBunkerDailyRewards(int days) {
        Array<ARewardPayload> rewards = GameData.get().getBunkerClubData().getRepeatPayload().getRewards();
        for (int i = 0; i < rewards.size; i++) {
            rewardAccumulationMap.put(i, days, 0);
        }

    }

    public int getRewardsToClaim() {
        int counter = 0;
        for (IntIntMap.Entry entry : rewardAccumulationMap) {
            if (entry.value > 0) {
                counter++;
            }
        }

        // Counts entries with a positive value and caps the count at 99; three keys holding 2, 0
        // and 5 give 2.
        return Math.min(99, counter);
    }
}
