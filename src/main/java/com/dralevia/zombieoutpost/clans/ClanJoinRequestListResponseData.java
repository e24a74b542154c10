/*
 * Parses a response whose "data" array holds join requests, filling a list with
 * ClanJoinRequestData instances taken from the data pool. reset hands every entry back to the pool
 * before clearing the list. Callers should not keep entries from getJoinRequests past the next
 * load or reset.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;

public class ClanJoinRequestListResponseData extends ADataModel {

    static {
        Pooling.DATA_POOL.addPool(ClanJoinRequestListResponseData::new, ClanJoinRequestListResponseData.class);
    }

    private final Array<ClanJoinRequestData> joinRequests = new Array<>();

    public Array<ClanJoinRequestData> getJoinRequests () {
        return joinRequests;
    }

    @Override
    public void load (JsonValue jsonValue) {
        // Frees earlier entries first, so repeated loads return them to the pool rather than
        // dropping them.
        reset();

        // jsonValue is not null-checked. A missing or non-array "data" leaves the list empty.
        JsonValue dataArray = jsonValue.get("data");
        if (dataArray == null || !dataArray.isArray()) {
            return;
        }

        for (JsonValue requestValue : dataArray) {
            ClanJoinRequestData joinRequestData = Pooling.DATA_POOL.obtain(ClanJoinRequestData.class);
            joinRequestData.load(requestValue);
            joinRequests.add(joinRequestData);
        }
    }

    @Override
    public void reset () {
        super.reset();
        // Entries go back to the pool here, so the same objects may later be handed out again.
        for (ClanJoinRequestData joinRequestData : joinRequests) {
            Pooling.DATA_POOL.free(joinRequestData);
        }
        joinRequests.clear();
    }
}
