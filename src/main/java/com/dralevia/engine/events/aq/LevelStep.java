/*
 * Reports a step within a level as "level_step", with the step number under "level_sub" and its
 * name under "level_sub_name".
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

@AppsFlierEvent(eventName = "level_step")
public class LevelStep extends Event{

    @AppsflierTrackingField(fieldName = "level_sub")
    private int levelStep;

    @AppsflierTrackingField(fieldName = "level_sub_name")
    private String levelSubName;

    public static void fire(int levelStep, String levelSubName) {
        EventModule eventModule = API.get(EventModule.class);

        LevelStep levelStepEvent = eventModule.obtainFreeEvent(LevelStep.class);

        // The stored step is one more than the argument, so fire(0, name) reports level_sub 1 and
        // fire(2, name) reports 3.
        levelStepEvent.levelStep = levelStep + 1;
        levelStepEvent.levelSubName = levelSubName;

        eventModule.fireEvent(levelStepEvent);
    }

}
