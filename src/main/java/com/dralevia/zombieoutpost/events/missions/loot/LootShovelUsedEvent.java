/*
 * Reports a shovel use amount: fire stores it in an obtained instance and fires it.
 */
package com.dralevia.zombieoutpost.events.missions.loot;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class LootShovelUsedEvent extends Event {

    private int amount;

    public int getAmount () {
        return amount;
    }

    public static void fire (int amount) {
        EventModule eventModule = API.get(EventModule.class);
        LootShovelUsedEvent event = eventModule.obtainFreeEvent(LootShovelUsedEvent.class);
        // The amount is passed through as given, with no check for zero or negatives.
        event.amount = amount;
        eventModule.fireEvent(event);
    }
}
