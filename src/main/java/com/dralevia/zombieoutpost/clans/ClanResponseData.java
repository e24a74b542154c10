/*
 * Parses a response whose "data" object holds one clan summary into a pooled ClanSummaryData.
 * reset resets that summary, returns it to the pool and clears the reference.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;

public class ClanResponseData extends ADataModel {

    static {
        Pooling.DATA_POOL.addPool(ClanResponseData::new, ClanResponseData.class);
    }

    private ClanSummaryData clan;

    public ClanSummaryData getClan () {
        return clan;
    }

    @Override
    public void load (JsonValue jsonValue) {
        reset();

        // jsonValue is not null-checked; a missing "data" leaves getClan returning null.
        JsonValue dataValue = jsonValue.get("data");
        if (dataValue == null) {
            return;
        }

        clan = Pooling.DATA_POOL.obtain(ClanSummaryData.class);
        clan.load(dataValue);
    }

    @Override
    public void reset () {
        super.reset();
        // The reference is cleared after freeing, so getClan returns null rather than a pooled
        // object that may be handed out again.
        if (clan != null) {
            clan.reset();
            Pooling.DATA_POOL.free(clan);
            clan = null;
        }
    }
}
