/*
 * Fires an event with no data through the event module, so listeners only learn that it happened.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class RateDialogConfirmedEvent extends Event {

    public static void fire() {
        RateDialogConfirmedEvent gamePlayFailedEvent = API.get(EventModule.class).obtainFreeEvent(RateDialogConfirmedEvent.class);
        API.get(EventModule.class).fireEvent(gamePlayFailedEvent);
    }

}
