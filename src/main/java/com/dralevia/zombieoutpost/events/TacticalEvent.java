/*
 * Reports a tactical item to AppsFlyer with its name, its rarity and a one-based level derived
 * from the caller's index.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

@AppsFlierEvent(eventName = "tactical")
public class TacticalEvent extends Event {


    @AppsflierTrackingField(fieldName = "tactical_name")
    private String name;

    @AppsflierTrackingField(fieldName = "tactical_level")
    private int level;

    @AppsflierTrackingField(fieldName = "tactical_rarity")
    private String rarity;

    public static void fire(String name, int index, String rarity) {
        TacticalEvent event = API.get(EventModule.class).obtainFreeEvent(TacticalEvent.class);

        event.name = name;
        // The index is zero-based; index 0 is reported as level 1.
        event.level = index + 1;
        event.rarity = rarity;

        API.get(EventModule.class).fireEvent(event);
    }

    @Override
    public int getAppsFlyerLoggingPercent() {
        // Sampling percentage handed to the engine for AppsFlyer logging of this event type.
        return 10;
    }
}
