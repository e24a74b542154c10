/*
 * Parses a response whose "data" array holds clan summaries. Each summary is built with new and
 * loaded from its element, so reset only empties the list and returns nothing to a pool.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;

public class ClanListResponseData extends ADataModel {

    static {
        Pooling.DATA_POOL.addPool(ClanListResponseData::new, ClanListResponseData.class);
    }

    private final Array<ClanSummaryData> clans = new Array<>();

    public Array<ClanSummaryData> getClans () {
        return clans;
    }

    @Override
    public void load (JsonValue jsonValue) {
        // Clears earlier entries so each load reflects only the latest response.
        reset();

        // jsonValue is not null-checked; a missing or non-array "data" leaves the list empty.
        JsonValue dataArray = jsonValue.get("data");
        if (dataArray == null || !dataArray.isArray()) {
            return;
        }

        for (JsonValue clanValue : dataArray) {
            // Unlike the join-request list, summaries are created directly here rather than
            // obtained from the pool.
            ClanSummaryData clanSummaryData = new ClanSummaryData();
            clanSummaryData.load(clanValue);
            clans.add(clanSummaryData);
        }
    }

    @Override
    public void reset () {
        super.reset();
        clans.clear();
    }
}
