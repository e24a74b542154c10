/*
 * Records a Firebase level_start event whose only parameter is the level name. quickFire looks up
 * EventModule once and uses it both to obtain the instance and to fire it, setting level_name from
 * the given name in between.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.FirebaseEvent;
import com.dralevia.engine.events.FirebaseEventField;

@FirebaseEvent(eventName = "level_start")
public class AnalyticsLevelStartEvent extends Event {

    @FirebaseEventField(fieldName = "level_name")
    private String levelName;

    public static void quickFire(String name) {
        EventModule eventModule = API.get(EventModule.class);
        AnalyticsLevelStartEvent event = eventModule.obtainFreeEvent(AnalyticsLevelStartEvent.class);

        event.levelName = name;

        eventModule.fireEvent(event);
    }
}
