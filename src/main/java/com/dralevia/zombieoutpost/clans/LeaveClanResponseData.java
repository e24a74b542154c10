/*
 * Response model for leaving a clan that reads no fields; load only resets it.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class LeaveClanResponseData extends ADataModel {

    @Override
    public void load(JsonValue value) {
        reset();

    }

    @Override
    public void reset() {
        super.reset();
    }

}
