/*
 * load reads one boolean from the reply JSON, and reset sets it back to false so a pooled instance
 * starts unset.
 */
package com.dralevia.engine.network;

import com.badlogic.gdx.utils.JsonValue;

/**
 * Reply model for requests whose answer is only whether they succeeded.
 */
public class StatusDataModel extends ADataModel {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public void load(JsonValue jsonValue) {
        // A reply without "success" counts as a failure.
        success = jsonValue.getBoolean("success", false);
    }

    @Override
    public void reset() {
        super.reset();
        success = false;
    }
}
