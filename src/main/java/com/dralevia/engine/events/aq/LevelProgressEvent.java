/*
 * Carries a level progress value and has no reporting annotations. fire obtains an instance from
 * EventModule, stores the float and fires it, and getProgress lets code holding the event read the
 * value back.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class LevelProgressEvent extends Event {
    private float progress;

    public float getProgress () {
        return progress;
    }

    public static void fire(float progress) {
        EventModule eventModule = API.get(EventModule.class);

        LevelProgressEvent levelProgressEvent = eventModule.obtainFreeEvent(LevelProgressEvent.class);

        levelProgressEvent.progress = progress;

        eventModule.fireEvent(levelProgressEvent);
    }

}
