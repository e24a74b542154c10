/*
 * Parses a response whose "data" object becomes a pooled ProcessClanJoinRequestsData, which this
 * instance owns until its next load or reset.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;

public class ProcessClanJoinRequestsResponseData extends ADataModel {

    static {
        Pooling.DATA_POOL.addPool(ProcessClanJoinRequestsResponseData::new, ProcessClanJoinRequestsResponseData.class);
    }

    private ProcessClanJoinRequestsData processData;

    public ProcessClanJoinRequestsData getProcessData() {
        return processData;
    }

    @Override
    public void load(JsonValue jsonValue) {
        // Frees any previously loaded nested data first, so repeated loads on one instance do not
        // leak pooled objects.
        reset();

        JsonValue dataValue = jsonValue.get("data");
        if (dataValue == null) {
            return;
        }

        processData = Pooling.DATA_POOL.obtain(ProcessClanJoinRequestsData.class);
        processData.load(dataValue);
    }

    @Override
    public void reset() {
        super.reset();
        if (processData != null) {
            Pooling.DATA_POOL.free(processData);
        }
        // Nulled after freeing so a later reset does not free the same object twice.
        processData = null;
    }
}
