/*
 * Broadcasts an unlock day as a plain int. fire() writes it into an event taken from the
 * EventModule and fires it, and listeners read it with getUnlockDay().
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class EtherealUnlockDayUpdatedEvent extends Event {

    private int unlockDay;

    public int getUnlockDay() {
        return unlockDay;
    }

    public static void fire(int unlockDay) {
        EventModule eventModule = API.get(EventModule.class);
        final EtherealUnlockDayUpdatedEvent event = eventModule.obtainFreeEvent(EtherealUnlockDayUpdatedEvent.class);
        event.unlockDay = unlockDay;
        eventModule.fireEvent(event);
    }
}
