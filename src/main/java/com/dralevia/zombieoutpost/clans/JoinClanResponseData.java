/*
 * Wraps the join-clan response: load reads the "data" child into a pooled JoinClanData, and leaves
 * getJoinData null when that child is absent.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;

public class JoinClanResponseData extends ADataModel {
    static {
        Pooling.DATA_POOL.addPool(JoinClanResponseData::new, JoinClanResponseData.class);
    }

    private JoinClanData joinData;

    public JoinClanData getJoinData() {
        return joinData;
    }

    @Override
    public void load(JsonValue value) {
        // Resetting first frees any JoinClanData from an earlier load, so loading the same
        // instance again does not leave a pooled object behind.
        reset();

        JsonValue dataValue = value.get("data");
        if (dataValue == null) {
            return;
        }

        joinData = Pooling.DATA_POOL.obtain(JoinClanData.class);
        joinData.load(dataValue);
    }

    @Override
    public void reset() {
        // The owned JoinClanData goes back to the pool here, so a reference taken from getJoinData
        // must not be used after a reset.
        super.reset();
        if (joinData != null) {
            Pooling.DATA_POOL.free(joinData);
        }
        joinData = null;
    }
}
