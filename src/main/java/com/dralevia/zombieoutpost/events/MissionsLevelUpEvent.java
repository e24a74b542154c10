/*
 * Reports a mission level-up to two channels: as mission_level_up through @TrackingEvent and as
 * level_mission through @AppsFlierEvent.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "level_mission")
@TrackingEvent(eventName="mission_level_up")
public class MissionsLevelUpEvent extends Event {

    /**
     * Exported under the field name level_mission by both field annotations.
     */
    @TrackingField(fieldName = "level_mission")
    @AppsflierTrackingField(fieldName = "level_mission")
    private int level;

    public static void fire(int previousLevel) {
        MissionsLevelUpEvent missionLevelUpEvent = API.get(EventModule.class).obtainFreeEvent(MissionsLevelUpEvent.class);
        // Callers pass the level before the change and the new level is previousLevel + 1, so
        // fire(7) reports 8.
        missionLevelUpEvent.level = previousLevel + 1;

        API.get(EventModule.class).fireEvent(missionLevelUpEvent);
    }
}
