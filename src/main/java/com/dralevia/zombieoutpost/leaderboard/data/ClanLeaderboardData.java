/*
 * Holds one clan leaderboard response: the viewer's own clan entry plus two maps of pooled entries
 * keyed by rank, one for the listed clans and one for the top clans. load starts with reset,
 * unwraps an optional "data" envelope and fills only the parts whose keys are present, so a
 * missing key leaves that part empty. reset resets each map entry, hands it back to
 * Pooling.DATA_POOL and clears the map, while the own entry is reset in place.
 */
package com.dralevia.zombieoutpost.leaderboard.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;

public class ClanLeaderboardData extends ADataModel {

    static {
        // Registers a factory under this class with the data pool when the class is initialised.
        Pooling.DATA_POOL.addPool(ClanLeaderboardData::new, ClanLeaderboardData.class);
    }

    /**
     * Listed clans keyed by rank; values come from the data pool and go back to it in reset.
     */
    private final IntMap<ClanLeaderboardEntryData> clansData;
    /**
     * Owned by this object for its whole life and reused across loads rather than pooled.
     */
    private final ClanLeaderboardEntryData ownData;
    private final IntMap<ClanLeaderboardEntryData> topClansData;

    public ClanLeaderboardData() {
        clansData = new IntMap<>();
        ownData = new ClanLeaderboardEntryData();
        topClansData = new IntMap<>();
    }

    public IntMap<ClanLeaderboardEntryData> getClansData() {
        return clansData;
    }

    public ClanLeaderboardEntryData getOwnData() {
        return ownData;
    }

    public IntMap<ClanLeaderboardEntryData> getTopClansData() {
        return topClansData;
    }

    @Override
    public void load(JsonValue jsonData) {
        // Clearing first returns the previous load's entries to the pool; a null payload then
        // leaves everything empty.
        reset();

        if (jsonData == null) {
            return;
        }

        // Accepts both a wrapped payload such as {"data":{...}} and the bare object.
        if (jsonData.get("data") != null) {
            jsonData = jsonData.get("data");
        }

        if (jsonData.has("ownData")) {
            ownData.load(jsonData.get("ownData"));
        }

        if (jsonData.has("clansData")) {
            initClansData(jsonData.get("clansData"));
        }
        if (jsonData.has("topClansData")) {
            initTopClansData(jsonData.get("topClansData"));
        }
    }

    private void initClansData(JsonValue clansDataValue) {
        for (JsonValue clanDataValue : clansDataValue) {
            ClanLeaderboardEntryData clanData = Pooling.DATA_POOL.obtain(ClanLeaderboardEntryData.class);
            clanData.load(clanDataValue);
            // A later entry with the same rank replaces the earlier one in the map; entries
            // without a "rank" field all share key 0.
            clansData.put(clanData.getRank(), clanData);
        }
    }

    private void initTopClansData(JsonValue topClansDataValue) {
        for (JsonValue clanDataValue : topClansDataValue) {
            ClanLeaderboardEntryData clanData = Pooling.DATA_POOL.obtain(ClanLeaderboardEntryData.class);
            clanData.load(clanDataValue);
            topClansData.put(clanData.getRank(), clanData);
        }
    }

    @Override
    public void reset() {
        super.reset();

        for (IntMap.Entry<ClanLeaderboardEntryData> entry : clansData) {
            ClanLeaderboardEntryData value = entry.value;
            value.reset();
            Pooling.DATA_POOL.free(value);
        }
        clansData.clear();

        for (IntMap.Entry<ClanLeaderboardEntryData> entry : topClansData) {
            ClanLeaderboardEntryData value = entry.value;
            value.reset();
            Pooling.DATA_POOL.free(value);
        }
        topClansData.clear();

        ownData.reset();
    }
}
