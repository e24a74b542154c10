/*
 * Event carrying an int level, filled only by fire since there is no setter.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class MissionLevelUpEntityRemovedEvent extends Event {

    private int level;

    public int getLevel() {
        return level;
    }

    /**
     * Stores previousLevel unchanged, unlike MissionsLevelUpEvent, which adds one; fire(3) yields
     * getLevel() 3.
     */
    public static void fire(int previousLevel) {
        MissionLevelUpEntityRemovedEvent missionLevelUpEvent = API.get(EventModule.class).obtainFreeEvent(MissionLevelUpEntityRemovedEvent.class);
        missionLevelUpEvent.level = previousLevel;

        API.get(EventModule.class).fireEvent(missionLevelUpEvent);
    }
}
