/*
 * Arena snapshot parsed from JSON. It holds the season index and max league, both defaulting to 0,
 * the player's own data kept as raw JSON, top players indexed by their rank, and an ordered list
 * of opponents to match. reset empties it, and copy builds a new instance from it.
 */
package com.dralevia.zombieoutpost.data.arena;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

import lombok.Data;

@Data
public class ArenaData extends ADataModel {
    private JsonValue ownData;
    private IntMap<ArenaPlayerData> topPlayers;
    private Array<ArenaPlayerData> usersToMatch;
    private int maxLeague;
    private int currentSeasonIndex;

    @Override
    public void load (JsonValue data) {
        currentSeasonIndex = data.getInt("currentSeasonIndex", 0);
        maxLeague = data.getInt("maxLeague", 0);
        ownData = data.get("ownData");
        // Each entry is parsed into ArenaPlayerData and keyed by the rank it reports, so when two
        // entries share a rank only the later one is kept.
        JsonValue topPlayersData = data.get("topRankPoints");
        topPlayers = new IntMap<>();
        for (JsonValue playerData : topPlayersData) {
            ArenaPlayerData arenaPlayerData = new ArenaPlayerData();
            arenaPlayerData.load(playerData);
            topPlayers.put(arenaPlayerData.getRank(), arenaPlayerData);
        }
        JsonValue matchups = data.get("usersToMatch");
        usersToMatch = new Array<>();
        // Matchups keep the order they have in the JSON.
        for (JsonValue matchup : matchups) {
            ArenaPlayerData arenaPlayerData = new ArenaPlayerData();
            arenaPlayerData.load(matchup);
            usersToMatch.add(arenaPlayerData);
        }
    }

    @Override
    public void reset () {
        super.reset();
        ownData = null;
        topPlayers = null;
        usersToMatch = null;
        maxLeague = 0;
        currentSeasonIndex = 0;
    }

    /**
     * The top-player map is a new IntMap holding the same ArenaPlayerData objects. ownData and
     * usersToMatch are the same references as in this instance, so changing that JSON or array
     * shows in both.
     */
    public ArenaData copy() {
        ArenaData arenaData = new ArenaData();
        arenaData.ownData = this.ownData;
        if(this.topPlayers != null) {
            arenaData.topPlayers = new IntMap<>(this.topPlayers);
        } else {
            arenaData.topPlayers = null;
        }
        arenaData.usersToMatch = this.usersToMatch;
        arenaData.maxLeague = this.maxLeague;
        arenaData.currentSeasonIndex = this.currentSeasonIndex;

        return arenaData;
    }
}
