/*
 * Holds one leaderboard's state in three parts: a detailed response model built by the subclass
 * through obtainDetailedResponseData, a summary response model, and client-side injected data
 * (barrier tiers, previous rank and points, and a claim callback). Server JSON enters through
 * updateServerDetailedResponse and updateServerSummaryResponse, and each one delegates to the
 * matching model's load. The getters read directly from those models, which return their own
 * fields, so callers see the live maps that the next load clears and refills.
 */
package com.dralevia.zombieoutpost.data.leaderboard;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.bignumber.BigNumber;

public abstract class ALeaderboardData<T extends ALeaderboardDetailedResponseDataModel> {
    private T detailedResponseData;
    private final LeaderboardSummaryResponseDataModel summaryResponseData;
    private final LeaderboardInjectableDataModel injectableData;

    public ALeaderboardData() {
        // obtainDetailedResponseData is called from this constructor, so a subclass implementation
        // runs before that subclass's own fields are initialized and must not depend on them.
        this.detailedResponseData = obtainDetailedResponseData();
        this.summaryResponseData = new LeaderboardSummaryResponseDataModel();
        this.injectableData = new LeaderboardInjectableDataModel();
    }

    // +++ T +++

    public void setDetailedResponseData(T detailedResponseData) {
        // Only the reference is replaced; the previous model is neither reset nor freed here.
        this.detailedResponseData = detailedResponseData;
    }

    public T getDetailedResponseData() {
        return detailedResponseData;
    }

    // +++ DetailedResponseData +++

    public void updateServerDetailedResponse(JsonValue jsonValue) {
        // load clears the players, barrier claims and own data before refilling them, so each
        // response replaces the previous one instead of merging with it.
        detailedResponseData.load(jsonValue);
    }

    public IntMap<ILeaderboardPlayerData> getPlayersData() {
        return detailedResponseData.getPlayersData();
    }

    public IntMap<Integer> getBarrierClaimsData() {
        return detailedResponseData.getBarrierClaimsData();
    }

    public ILeaderboardPlayerData<?> getOwnData() {
        return detailedResponseData.getOwnData();
    }

    // +++ SummaryResponseData +++

    public void updateServerSummaryResponse(JsonValue jsonValue) {
        summaryResponseData.load(jsonValue);
    }

    public ObjectMap<String, Integer> getPlayerRankMap() {
        return summaryResponseData.getPlayerRankMap();
    }

    // +++ Injectable Data +++

    public void injectBarrierData(OrderedMap<Integer, BarrierData> barrierData, Runnable onBarrierRewardsClaimed) {
        // setBarrierData copies entries into the model's existing ordered map, so repeated
        // injections add or overwrite by rank but never drop ranks injected earlier.
        injectableData.setBarrierData(barrierData);
        injectableData.setOnBarrierRewardsClaimed(onBarrierRewardsClaimed);
    }

    public void injectPreviousData(int previousRank, String previousPointString) {
        injectPreviousRank(previousRank);
        injectPreviousPoints(previousPointString);
    }

    public void injectPreviousData(int previousRank, BigNumber previousPoints) {
        injectPreviousRank(previousRank);
        injectPreviousPoints(previousPoints);
    }

    public void injectPreviousRank(int previousRank) {
        injectableData.setPreviousRank(previousRank);
    }

    private void injectPreviousPoints(String previousPointString) {
        // The points are written through set on the BigNumber the model already holds, without
        // replacing it, so references obtained from getPreviousPoints remain the model's instance.
        injectableData.getPreviousPoints().set(previousPointString);
    }

    private void injectPreviousPoints(BigNumber previousPoints) {
        injectableData.getPreviousPoints().set(previousPoints);
    }

    public OrderedMap<Integer, BarrierData> getBarrierData() {
        return injectableData.getBarrierData();
    }

    public int getPreviousRank() {
        return injectableData.getPreviousRank();
    }

    public BigNumber getPreviousPoints() {
        return injectableData.getPreviousPoints();
    }

    public void onBarrierRewardsClaimed() {
        Runnable onBarrierRewardsClaimed = injectableData.getOnBarrierRewardsClaimed();
        // The callback is optional; when none has been injected, a claim notification does
        // nothing.
        if (onBarrierRewardsClaimed == null) {
            return;
        }

        onBarrierRewardsClaimed.run();
    }

    // +++ -tools +++

    protected abstract T obtainDetailedResponseData();
}
