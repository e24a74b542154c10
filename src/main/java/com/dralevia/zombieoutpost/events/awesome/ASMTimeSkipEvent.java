/*
 * Tells listeners how many seconds were skipped, as a float they read through getSecondsSkipped.
 * fire sets the value on an event from the EventModule and fires it straight away.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ASMTimeSkipEvent extends Event {

    private float secondsSkipped;

    public float getSecondsSkipped() {
        return secondsSkipped;
    }

    public static void fire(float secondsSkipped) {
        EventModule eventModule = API.get(EventModule.class);
        ASMTimeSkipEvent event = eventModule.obtainFreeEvent(ASMTimeSkipEvent.class);
        event.secondsSkipped = secondsSkipped;
        eventModule.fireEvent(event);
    }

}
