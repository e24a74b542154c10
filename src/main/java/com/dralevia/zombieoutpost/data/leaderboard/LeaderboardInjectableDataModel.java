/*
 * Holds leaderboard state supplied by the client rather than parsed from responses: barrier tiers
 * keyed by rank in insertion order, the previous rank and points, and a callback run when barrier
 * rewards are claimed.
 */
package com.dralevia.zombieoutpost.data.leaderboard;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.bignumber.BigNumber;

public class LeaderboardInjectableDataModel {

    /**
     * This final map is filled only by merging in setBarrierData, so no code here removes a rank.
     */
    private final OrderedMap<Integer, BarrierData> barrierData;

    private int previousRank;
    private BigNumber previousPoints;

    private Runnable onBarrierRewardsClaimed;

    public LeaderboardInjectableDataModel() {
        this.barrierData = new OrderedMap<>();
        // -1 until a previous rank is injected.
        this.previousRank = -1;
        this.previousPoints = new BigNumber();
    }

    // +++ Barrier +++

    public OrderedMap<Integer, BarrierData> getBarrierData() {
        return barrierData;
    }

    // +++ Previous Rank +++

    public void setPreviousRank(int previousRank) {
        this.previousRank = previousRank;
    }

    public int getPreviousRank() {
        return previousRank;
    }

    // + Previous Points +

    public void setPreviousPoints(BigNumber previousPoints) {
        // This replaces the instance, so references obtained earlier from getPreviousPoints keep
        // the old value.
        this.previousPoints = previousPoints;
    }

    public BigNumber getPreviousPoints() {
        return previousPoints;
    }

    // + On Barrier Rewards Claimed +

    public void setOnBarrierRewardsClaimed(Runnable onBarrierRewardsClaimed) {
        this.onBarrierRewardsClaimed = onBarrierRewardsClaimed;
    }

    public Runnable getOnBarrierRewardsClaimed() {
        return onBarrierRewardsClaimed;
    }

    // +++ -tools +++

    public void setBarrierData(ObjectMap<Integer, BarrierData> newBarrierData) {
        for (ObjectMap.Entry<Integer, BarrierData> entry : newBarrierData) {
            // Entries merge by rank: new ranks are appended in the source's iteration order, and
            // existing ranks keep their position but take the new barrier.
            barrierData.put(entry.key, entry.value);
        }
    }
}
