/*
 * Event subclass holding a single failed flag with a plain getter and setter.
 */
package com.dralevia.engine.events.auth;

import com.dralevia.engine.events.Event;

public class UserProvidersChanged extends Event {

    private boolean failed;

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
