/*
 * Mutable holder for reward tables filled through setters: progression rewards, leaderboard
 * rewards with the rank thresholds that split them, barrier entries with their own splits and
 * requirements, and lucky spinner data. Rank lookups walk rankSplits as tier start ranks in
 * ascending order, mapping a rank to a reward index or to a range label. getBarrierData pairs
 * barriers with barrierSplits by position. After populateDefaultValuesIfEmpty, every field is
 * non-null.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.leaderboard.BarrierData;
import com.dralevia.zombieoutpost.data.lucky.spinner.LuckySpinnerRewardsData;

public class UnifiedRewardsData {

    private Array<OrderedMap<Integer, RewardPayload>> progressionRewards;
    private Array<RewardPayload> leaderboardRewards;
    private IntArray rankSplits;

    private Array<BarrierData> barriers;
    private IntArray barrierSplits;
    private Array<BigNumber> barrierRequirements;

    private LuckySpinnerRewardsData spinnerData;

    public void setProgressionRewards(Array<OrderedMap<Integer, RewardPayload>> progressionRewards) {
        this.progressionRewards = progressionRewards;
    }

    public void setLeaderboardRewards(Array<RewardPayload> leaderboardRewards) {
        this.leaderboardRewards = leaderboardRewards;
    }

    public void setRankSplits(IntArray rankSplits) {
        this.rankSplits = rankSplits;
    }

    public void setBarriers(Array<BarrierData> barriers) {
        this.barriers = barriers;
    }

    public void setBarrierSplits(IntArray barrierSplits) {
        this.barrierSplits = barrierSplits;
    }

    public void setBarrierRequirements(Array<BigNumber> barrierRequirements) {
        this.barrierRequirements = barrierRequirements;
    }

    public void setSpinnerData(LuckySpinnerRewardsData spinnerData) {
        this.spinnerData = spinnerData;
    }

    public Array<OrderedMap<Integer, RewardPayload>> getProgressionRewards() {
        return progressionRewards;
    }

    public Array<RewardPayload> getLeaderboardRewards() {
        return leaderboardRewards;
    }

    public IntArray getRankSplits() {
        return rankSplits;
    }

    public Array<BarrierData> getBarriers() {
        return barriers;
    }

    public IntArray getBarrierSplits() {
        return barrierSplits;
    }

    public Array<BigNumber> getBarrierRequirements() {
        return barrierRequirements;
    }

    public LuckySpinnerRewardsData getSpinnerData() {
        return spinnerData;
    }

    /**
     * Replaces only null fields with empty containers; fields that were set, even to empty
     * containers, are kept.
     */
    public void populateDefaultValuesIfEmpty() {
        if (this.progressionRewards == null) {
            this.progressionRewards = new Array<>();
        }

        if (this.leaderboardRewards == null) {
            this.leaderboardRewards = new Array<>();
        }

        if (this.rankSplits == null) {
            this.rankSplits = new IntArray();
        }

        if (this.barriers == null) {
            this.barriers = new Array<>();
        }

        if (this.barrierSplits == null) {
            this.barrierSplits = new IntArray();
        }

        if (this.barrierRequirements == null) {
            this.barrierRequirements = new Array<>();
        }

        if (this.spinnerData == null) {
            this.spinnerData = new LuckySpinnerRewardsData();
        }
    }

    /**
     * Finds the first split greater than rank and returns the index before it. With splits [0, 10,
     * 50], rank 5 gives 0, rank 20 gives 1, and rank 60 passes every split and gives size - 1 = 2.
     * A rank below the first split also gives 0.
     */
    public int getRewardIndex(int rank) {
        int lastValue = 0;
        for (int i = 0; i < rankSplits.size; i++) {
            if (rank < rankSplits.get(i)) {
                return lastValue;
            }
            lastValue = i;
        }

        return rankSplits.size -1;
    }

    public RewardPayload getRewardForRank(int rank) {
        int rewardIndex = getRewardIndex(rank);
        // The index is used directly into leaderboardRewards, so that array needs an entry for
        // each split.
        return this.leaderboardRewards.get(rewardIndex);
    }

    public String getRankSplitText(int rank) {
        // Uses the shared MiscUtils builder and clears it first, so text left from earlier use is
        // discarded.
        CharArray builder = MiscUtils.builder;

        builder.setLength(0);

        int lastValue = 0;
        // With splits [0, 10, 50], rank 5 yields "0-9", rank 20 yields "10-49" and rank 60 yields
        // "50+"; each range ends one below the next split.
        for (int i = 0; i < rankSplits.size; i++) {
            if (rank < rankSplits.get(i)) {
                int maxVal = rankSplits.get(i) - 1;
                return builder.append(lastValue).append("-").append(maxVal).toString();
            }
            lastValue = rankSplits.get(i);
        }

        return builder.append(lastValue).append("+").toString();
    }

    /**
     * Pairs each barrier with the split at the same position, stores that split as its rank, and
     * keys the map by it in barrier order. barrierSplits needs at least as many entries as
     * barriers. Each call builds a new map but changes the shared barrier objects.
     */
    public OrderedMap<Integer, BarrierData> getBarrierData() {
        OrderedMap<Integer, BarrierData> data = new OrderedMap<>();
        int index = 0;
        for (BarrierData barrier : barriers) {
            int rankSplit = barrierSplits.get(index);

            barrier.setRank(rankSplit);

            data.put(rankSplit, barrier);
            index++;
        }
        return data;
    }
}
