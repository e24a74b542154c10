/*
 * Builds a reward configuration from one JSON object: a version, a list of tier rewards, and a
 * list of individual milestone rewards. Each entry is parsed by its own load method. load clears
 * everything through reset first, then walks the "tiers" and "individualMilestones" arrays child
 * by child. A missing or empty array leaves its list empty, and a null object leaves the whole
 * configuration empty.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarRewardConfigData implements Pool.Poolable {
    private String version;
    private final Array<ClanWarRewardTierData> tiers = new Array<>();
    private final Array<ClanWarMilestoneRewardData> individualMilestones = new Array<>();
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

    public Array<ClanWarRewardTierData> getTiers() {
        return tiers;
    }

    public Array<ClanWarMilestoneRewardData> getIndividualMilestones() {
        return individualMilestones;
    }

    public JsonValue getRawData() {
        return rawData;
    }

    public void load(JsonValue data) {
        reset();
        if (data == null) {
            return;
        }

        rawData = data;
        version = ClanWarJsonUtils.getString(data, "version");
        loadTiers(data.get("tiers"));
        loadMilestones(data.get("individualMilestones"));
    }

    @Override
    public void reset() {
        version = null;
        // Clearing drops the old tier and milestone objects rather than resetting them, because
        // load always allocates new ones.
        tiers.clear();
        individualMilestones.clear();
        rawData = null;
    }

    private void loadTiers(JsonValue tiersNode) {
        // Walks JsonValue's child and next links, so a null node means no iterations. Entries go
        // into the list in the same order as the JSON array, and each one is a newly created
        // object rather than one taken from a pool.
        for (JsonValue tierNode = tiersNode == null ? null : tiersNode.child; tierNode != null; tierNode = tierNode.next) {
            ClanWarRewardTierData tierData = new ClanWarRewardTierData();
            tierData.load(tierNode);
            tiers.add(tierData);
        }
    }

    private void loadMilestones(JsonValue milestonesNode) {
        // Uses the same child and next walk as loadTiers. With two milestone entries in the JSON,
        // the list ends with two new objects in that order.
        for (JsonValue milestoneNode = milestonesNode == null ? null : milestonesNode.child; milestoneNode != null; milestoneNode = milestoneNode.next) {
            ClanWarMilestoneRewardData milestoneData = new ClanWarMilestoneRewardData();
            milestoneData.load(milestoneNode);
            individualMilestones.add(milestoneData);
        }
    }
}
