/*
 * Event naming a manager by ID; the static helper obtains an instance from the EventModule, sets
 * the ID and fires it in one call.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ManagerCardUpgradeEvent extends Event {

    private String managerID;

    public String getManagerID() {
        return managerID;
    }

    public void setManagerID(String managerID) {
        this.managerID = managerID;
    }

    /**
     * Fires a ManagerCardUpgradeEvent, not a level-up event, carrying only managerID; the value is
     * stored as given, null included.
     */
    public static void fireLevelUp(String managerID) {
        ManagerCardUpgradeEvent levelUpEvent = API.get(EventModule.class).obtainFreeEvent(ManagerCardUpgradeEvent.class);
        levelUpEvent.setManagerID(managerID);

        API.get(EventModule.class).fireEvent(levelUpEvent);
    }
}
