/*
 * Mission fight event whose monster number and status are annotated as tracking fields for both
 * annotated trackers, under the names monster_number and status.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "missions")
@TrackingEvent(eventName = "missions_fight")
public class MissionEvent extends MissionGenericEvent {

    @AppsflierTrackingField(fieldName = "monster_number")
    @TrackingField(fieldName = "monster_number")
    private int monsterNumber;

    @AppsflierTrackingField(fieldName = "status")
    @TrackingField(fieldName = "status")
    private String status;

    public String getStatus() {
        return status;
    }

    /**
     * The instance comes from the module's pool, so both fields are overwritten on every call.
     * They are assigned before configure and fireEvent run, so those two steps see the new values.
     */
    public static void fire (int monsterNumber, String status) {
        EventModule eventModule = API.get(EventModule.class);
        MissionEvent missionEvent = eventModule.obtainFreeEvent(MissionEvent.class);
        missionEvent.monsterNumber = monsterNumber;
        missionEvent.status = status;
        missionEvent.configure();
        eventModule.fireEvent(missionEvent);
    }
}
