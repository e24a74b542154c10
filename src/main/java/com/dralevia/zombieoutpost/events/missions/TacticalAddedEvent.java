/*
 * Announces that a tactical item was added, carrying the item, a count and a rarity string that
 * fire derives from the item before dispatching the event through the EventModule.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;

import java.util.Locale;

public class TacticalAddedEvent extends Event {
    private TacticalItem item;
    private int count;
    private String rarity;

    public TacticalItem getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public String getRarity() {
        return rarity;
    }

    public static void fire(TacticalItem item, int count) {
        TacticalAddedEvent event = API.get(EventModule.class).obtainFreeEvent(TacticalAddedEvent.class);
        event.item = item;
        event.count = count;
        // Rarity is the enum constant's name lowercased with the English locale, so a constant
        // named RARE becomes "rare" on any device locale; a null item or null rarity leaves the
        // string null.
        event.rarity = (item != null && item.getRarity() != null) ? item.getRarity().name().toLowerCase(Locale.ENGLISH) : null;
        API.get(EventModule.class).fireEvent(event);
    }
}
