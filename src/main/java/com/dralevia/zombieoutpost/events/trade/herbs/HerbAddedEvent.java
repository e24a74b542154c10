/*
 * Tells listeners that a herb was added, with a count and a lowercase rarity name. fire takes a
 * free instance from EventModule, fills all three fields and then dispatches it.
 */
package com.dralevia.zombieoutpost.events.trade.herbs;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.farm.data.Herb;

import java.util.Locale;

public class HerbAddedEvent extends Event {

    private Herb item;
    private int count;
    private String rarity;

    public Herb getItem() { return item; }
    public int getCount() { return count; }
    public String getRarity() { return rarity; }

    public static void fire(Herb item, int count) {
        HerbAddedEvent event = API.get(EventModule.class).obtainFreeEvent(HerbAddedEvent.class);
        event.item = item;
        event.count = count;
        // Rarity is null when the herb or its rarity is null. Otherwise it is the enum name
        // lowercased with the English locale, so a constant named RARE would give "rare" on any
        // device locale.
        event.rarity = item != null && item.getRarity() != null
                ? item.getRarity().name().toLowerCase(Locale.ENGLISH)
                : null;
        API.get(EventModule.class).fireEvent(event);
    }
}
