/*
 * Carries the reason auto-loot stopped. fire() takes an event from the EventModule, stores the
 * reason and fires it, and listeners read the reason back through getStopReason().
 */
package com.dralevia.zombieoutpost.events.loot;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

/**
 * Fired when auto-loot stops. A missing reason is reported as OTHER.
 */
public class AutolootExhaustedEvent extends Event {

    public enum StopReason {
        NO_SHOVELS,
        OTHER
    }

    private StopReason stopReason;

    public StopReason getStopReason() { return stopReason; }

    public static void fire(StopReason stopReason) {
        final AutolootExhaustedEvent event = API.get(EventModule.class).obtainFreeEvent(AutolootExhaustedEvent.class);
        // Events sent through fire() therefore never report a null reason to listeners.
        event.stopReason = stopReason != null ? stopReason : StopReason.OTHER;
        API.get(EventModule.class).fireEvent(event);
    }
}
