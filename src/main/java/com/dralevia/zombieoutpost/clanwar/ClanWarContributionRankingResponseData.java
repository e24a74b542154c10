/*
 * Parses a contribution ranking response into scope, day and side metadata plus an ordered list of
 * entries. load resets the object, strips an optional "data" envelope and reads the nullable
 * fields. It then walks the children of "entries" in JSON order and allocates a new entry object
 * for each one.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ClanWarContributionRankingResponseData extends ADataModel {

    /**
     * The day is boxed so that an absent or JSON-null "day" stays null instead of becoming 0.
     */
    private Integer day;
    private String scope;
    private String side;
    private final Array<ClanWarContributionRankingEntryData> entries = new Array<>();

    public void setDay(Integer day) {
        this.day = day;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public String getScope() {
        return scope;
    }

    public Integer getDay() {
        return day;
    }

    public String getSide() {
        return side;
    }

    public Array<ClanWarContributionRankingEntryData> getEntries() {
        return entries;
    }

    @Override
    public void load(JsonValue jsonValue) {
        reset();

        JsonValue data = ClanWarJsonUtils.unwrapData(jsonValue);
        if (data == null) return;

        scope = ClanWarJsonUtils.getString(data, "scope");
        day = ClanWarJsonUtils.getInteger(data, "day");
        side = ClanWarJsonUtils.getString(data, "side");

        // A missing "entries" key gives no iterations, and so does an empty array, whose child is
        // null. Each element is appended in turn, so the list keeps the order of the JSON.
        for (JsonValue entryValue = data.get("entries") == null ? null : data.get("entries").child; entryValue != null; entryValue = entryValue.next) {
            ClanWarContributionRankingEntryData entry = new ClanWarContributionRankingEntryData();
            entry.load(entryValue);
            entries.add(entry);
        }
    }

    @Override
    public void reset() {
        super.reset();
        scope = null;
        day = null;
        side = null;
        // Clearing the list drops the old entries, so every load starts from an empty list.
        entries.clear();
    }
}
