/*
 * Wraps a single damage amount in an event and fires it through the engine's event module in one
 * static call.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class LiveFightDamageDoneEvent extends Event {
    private float damage;

    public float getDamage() {
        return damage;
    }

    public static void fire (float damage) {
        EventModule eventModule = API.get(EventModule.class);
        LiveFightDamageDoneEvent event = eventModule.obtainFreeEvent(LiveFightDamageDoneEvent.class);
        // Assigned directly because the class exposes no setter for damage.
        event.damage = damage;
        eventModule.fireEvent(event);
    }
}
