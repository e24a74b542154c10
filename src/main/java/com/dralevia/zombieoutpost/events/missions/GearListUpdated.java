/*
 * Event carrying a single isAdding flag, which stays false unless setAdding is called.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.events.Event;

public class GearListUpdated extends Event {

    private boolean isAdding = false;

    public boolean isAdding() {
        return isAdding;
    }

    public void setAdding(boolean adding) {
        isAdding = adding;
    }
}
