/*
 * Fills the inherited playersData map from the "leaderboard" array of a response. Each entry is a
 * pooled ArenaLeaderboardPlayerData keyed by its rank.
 */
package com.dralevia.zombieoutpost.data.arena.leaderboard;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.zombieoutpost.data.leaderboard.ALeaderboardDetailedResponseDataModel;

public class ArenaLeaderboardDetailedResponseData extends ALeaderboardDetailedResponseDataModel<ArenaLeaderboardPlayerData, ArenaLeaderboardDetailedResponseData> {

    @Override
    public Class<ArenaLeaderboardPlayerData> getDataClass() {
        return ArenaLeaderboardPlayerData.class;
    }

    @Override
    protected void initUsersData(JsonValue dataValue) {
        // Entries from the previous load go back to the pool before the map is cleared. Clearing
        // without freeing would drop them from the pool for good.
        for (IntMap.Entry<ArenaLeaderboardPlayerData> entry : playersData) {
            Pools.free(entry.value);
        }
        playersData.clear();


        // If the key is missing, the map is left empty.
        if (dataValue.has("leaderboard")) {
            for (JsonValue jsonValue : dataValue.get("leaderboard")) {
                ArenaLeaderboardPlayerData data = obtainData();
                data.load(jsonValue);
                // The map is keyed by rank. A later entry with the same rank replaces the earlier
                // one, and an entry with no "rank" goes under 0.
                playersData.put(data.getRank(), data);
            }
        }
    }
}
