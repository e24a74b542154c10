/*
 * Announces an enhanced herb along with its rarity as a lowercase string. fire fills a free
 * instance from EventModule and dispatches it. reset clears both fields, so a reused instance
 * carries no stale herb.
 */
package com.dralevia.zombieoutpost.events.trade.herbs;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.farm.data.Herb;

import java.util.Locale;

public class HerbEnhancedEvent extends Event {
    private Herb item;
    private String rarity;

    public Herb getItem() {
        return item;
    }

    public void setItem(Herb item) {
        this.item = item;
    }

    public String getRarity() { return rarity; }

    public static void fire(Herb item) {
        HerbEnhancedEvent instance = API.get(EventModule.class).obtainFreeEvent(HerbEnhancedEvent.class);
        instance.item = item;
        // Null when the herb or its rarity is null; otherwise the enum name lowercased with the
        // English locale.
        instance.rarity = item != null && item.getRarity() != null
                ? item.getRarity().name().toLowerCase(Locale.ENGLISH)
                : null;
        API.get(EventModule.class).fireEvent(instance);
    }

    @Override
    public void reset() {
        super.reset();
        item = null;
        rarity = null;
    }
}
