/*
 * Dispatches an event with no fields, so listeners learn only that it happened. fire looks up the
 * event module twice, once to obtain the instance and once to fire it.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ASMFirstEnteredEvent extends Event {
    public static void fire() {
        ASMFirstEnteredEvent event = API.get(EventModule.class).obtainFreeEvent(ASMFirstEnteredEvent.class);
        API.get(EventModule.class).fireEvent(event);
    }
}
