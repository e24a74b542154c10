/*
 * Reports the end of a level, named "level" for @AppsFlierEvent and "level_end" for
 * @FirebaseEvent. quickFire obtains an instance from EventModule, fills both fields and fires it
 * in one call.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.FirebaseEvent;
import com.dralevia.engine.events.FirebaseEventField;

@AppsFlierEvent(eventName = "level")
@FirebaseEvent(eventName = "level_end")
public class LevelEvent extends Event {

    @FirebaseEventField(fieldName = "level_name")
    private String levelName;

    @FirebaseEventField(fieldName = "success")
    private int success;

    public static void quickFire(String levelName, int success) {
        EventModule eventModule = API.get(EventModule.class);

        LevelEvent levelEvent = eventModule.obtainFreeEvent(LevelEvent.class);

        levelEvent.levelName = levelName;
        levelEvent.success = success;

        eventModule.fireEvent(levelEvent);
    }

}
