/*
 * Pairs a tier id with two reward sets, read from the "win" and "loss" entries of a tier's JSON
 * object. Both sets are final and reused: load and reset pass through to them instead of replacing
 * them. As a result, references from getWin and getLoss stay valid across reloads.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarRewardTierData implements Pool.Poolable {
    private String tierId;
    private final ClanWarRewardSetData win = new ClanWarRewardSetData();
    private final ClanWarRewardSetData loss = new ClanWarRewardSetData();
    private JsonValue rawData;

    public void setRawData(JsonValue rawData) {
        this.rawData = rawData;
    }

    public void setTierId(String tierId) {
        this.tierId = tierId;
    }

    public String getTierId() {
        return tierId;
    }

    public ClanWarRewardSetData getWin() {
        return win;
    }

    public ClanWarRewardSetData getLoss() {
        return loss;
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
        tierId = ClanWarJsonUtils.getString(data, "tierId");
        // JsonValue.get returns null for a missing key. That null makes the set's load leave it
        // empty.
        win.load(data.get("win"));
        loss.load(data.get("loss"));
    }

    @Override
    public void reset() {
        tierId = null;
        win.reset();
        loss.reset();
        rawData = null;
    }
}
