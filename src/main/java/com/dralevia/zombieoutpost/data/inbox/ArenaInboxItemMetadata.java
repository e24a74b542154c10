/*
 * Parses an arena inbox item's rank, league, event id and optional leaderboard reward payload from
 * JSON, and reset clears them back to defaults for reuse.
 */
package com.dralevia.zombieoutpost.data.inbox;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.network.ADataModel;

public class ArenaInboxItemMetadata extends ADataModel {

    private int rank;
    private int league;
    private String eventId;
    private RewardPayload leaderboardRewards;

    public int getRank() {
        return rank;
    }

    public int getLeague() {
        return league;
    }

    public String getEventId() {
        return eventId;
    }

    public RewardPayload getLeaderboardRewards() {
        return leaderboardRewards;
    }

    @Override
    public void load(JsonValue jsonData) {
        if (jsonData == null) {
            return;
        }
        eventId = jsonData.getString("eventId", "");
        // A missing rank or league defaults to 0, the same value reset restores.
        rank = jsonData.getInt("rank", 0);
        league = jsonData.getInt("league", 0);
        JsonValue leaderboardRewardsData = jsonData.get("leaderboard-rewards");
        // Rewards stay null when the section is absent, and readPayload swallows parse errors
        // while still returning a payload.
        leaderboardRewards = leaderboardRewardsData != null ? readPayload(leaderboardRewardsData) : null;
    }

    @Override
    public void reset() {
        super.reset();
        rank = 0;
        league = 0;
        eventId = null;
        leaderboardRewards = null;
    }

    private RewardPayload readPayload(JsonValue rewardsData) {
        RewardPayload payload = new RewardPayload();
        try {
            payload.initFromJson(rewardsData);
        } catch (Exception ignored) {}
        return payload;
    }
}
