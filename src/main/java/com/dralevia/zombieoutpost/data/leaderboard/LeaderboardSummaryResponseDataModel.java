/*
 * Parses a summary response into a map from username to rank, which is rebuilt on every load.
 */
package com.dralevia.zombieoutpost.data.leaderboard;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.network.ADataModel;

public class LeaderboardSummaryResponseDataModel extends ADataModel {

    private final ObjectMap<String, Integer> playerRankMap;

    public LeaderboardSummaryResponseDataModel() {
        this.playerRankMap = new ObjectMap<>();
    }

    // +++ Getters +++

    public ObjectMap<String, Integer> getPlayerRankMap() {
        return playerRankMap;
    }

    // +++ IDataModel +++

    @Override
    public void load(JsonValue jsonValue) {
        initPlayerRankMap(jsonValue);
    }

    // +++ -tools +++

    private void initPlayerRankMap(JsonValue jsonValue) {
        // The map is cleared first, so a response without myData leaves it empty.
        playerRankMap.clear();

        if (jsonValue.has("myData")) {
            // myData is iterated as a list of entries, e.g. [{"username":"a","rank":3}] gives a→3;
            // a repeated username keeps the last rank, and an entry missing username or rank makes
            // the getter throw.
            for (JsonValue entry : jsonValue.get("myData")) {
                String username = entry.getString("username");
                int rank = entry.getInt("rank");
                playerRankMap.put(username, rank);
            }
        }
    }
}
