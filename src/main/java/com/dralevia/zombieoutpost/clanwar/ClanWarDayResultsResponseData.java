/*
 * Parses the list of daily results from a response, which may be wrapped in a "data" envelope,
 * into ClanWarDayResultData objects kept in JSON order.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ClanWarDayResultsResponseData extends ADataModel {

    private final Array<ClanWarDayResultData> days = new Array<>();

    public Array<ClanWarDayResultData> getDays() {
        return days;
    }

    @Override
    public void load(JsonValue jsonValue) {
        reset();

        JsonValue data = ClanWarJsonUtils.unwrapData(jsonValue);
        if (data == null) return;

        // A missing "days" key or an empty array leaves the list empty. Each element gets a new
        // ClanWarDayResultData.
        for (JsonValue dayValue = data.get("days") == null ? null : data.get("days").child; dayValue != null; dayValue = dayValue.next) {
            ClanWarDayResultData day = new ClanWarDayResultData();
            day.load(dayValue);
            days.add(day);
        }
    }

    @Override
    public void reset() {
        super.reset();
        days.clear();
    }

}
