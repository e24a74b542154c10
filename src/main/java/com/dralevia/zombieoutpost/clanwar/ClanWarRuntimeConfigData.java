/*
 * Loads the runtime clan war configuration from one JSON object. It holds a version, tier rules,
 * matchmaking settings, per-day clan point weights, and team and total brawl settings. The nested
 * settings objects are final and are reloaded in place through their own load and reset. Tier
 * rules are rebuilt as new objects on every load.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarRuntimeConfigData implements Pool.Poolable {
    private String version;
    private final Array<ClanWarTierRuleData> tiers = new Array<>();
    private final ClanWarMatchmakingConfigData matchmaking = new ClanWarMatchmakingConfigData();
    private final Array<Integer> dayClanPointWeights = new Array<>();
    private final ClanWarTeamBrawlConfigData teamBrawl = new ClanWarTeamBrawlConfigData();
    private final ClanWarTotalBrawlConfigData totalBrawl = new ClanWarTotalBrawlConfigData();
    private JsonValue rawData;

    public void setRawData(JsonValue rawData) {
        this.rawData = rawData;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public Array<ClanWarTierRuleData> getTiers() {
        return tiers;
    }

    public ClanWarMatchmakingConfigData getMatchmaking() {
        return matchmaking;
    }

    public Array<Integer> getDayClanPointWeights() {
        return dayClanPointWeights;
    }

    public ClanWarTeamBrawlConfigData getTeamBrawl() {
        return teamBrawl;
    }

    public ClanWarTotalBrawlConfigData getTotalBrawl() {
        return totalBrawl;
    }

    public JsonValue getRawData() {
        return rawData;
    }

    public void load(JsonValue data) {
        // Without this reset, a reload would append tier rules and weights to the ones already
        // held.
        reset();
        if (data == null) {
            return;
        }

        rawData = data;
        version = ClanWarJsonUtils.getString(data, "version");
        loadTiers(data.get("tiers"));
        matchmaking.load(data.get("matchmaking"));
        // The weights array arrives here already emptied by reset, so whatever loadIntegers adds
        // forms the complete list for this load.
        ClanWarJsonUtils.loadIntegers(dayClanPointWeights, data.get("dayClanPointWeights"));
        teamBrawl.load(data.get("teamBrawl"));
        totalBrawl.load(data.get("totalBrawl"));
    }

    @Override
    public void reset() {
        version = null;
        tiers.clear();
        matchmaking.reset();
        dayClanPointWeights.clear();
        teamBrawl.reset();
        totalBrawl.reset();
        rawData = null;
    }

    private void loadTiers(JsonValue tiersNode) {
        // Walks the array's child and next links. A missing "tiers" key gives null, so the loop
        // never runs and the list stays empty.
        for (JsonValue tierNode = tiersNode == null ? null : tiersNode.child; tierNode != null; tierNode = tierNode.next) {
            ClanWarTierRuleData tierData = new ClanWarTierRuleData();
            tierData.load(tierNode);
            tiers.add(tierData);
        }
    }
}
