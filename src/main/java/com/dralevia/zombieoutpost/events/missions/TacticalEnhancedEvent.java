/*
 * Announces that a tactical item was enhanced, carrying the item and a lowercase rarity string
 * computed in fire before the event is dispatched through the EventModule. A setter can replace
 * the item afterwards, and reset clears both fields.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;

import java.util.Locale;

public class TacticalEnhancedEvent extends Event {
    private TacticalItem item;
    private String rarity;

    public TacticalItem getItem() {
        return item;
    }

    /**
     * Only the item changes here; rarity keeps the value computed in fire.
     */
    public void setItem(TacticalItem item) {
        this.item = item;
    }

    public String getRarity() {
        return rarity;
    }

    public static void fire(TacticalItem item) {
        TacticalEnhancedEvent event = API.get(EventModule.class).obtainFreeEvent(TacticalEnhancedEvent.class);
        event.item = item;
        // A null item or null rarity yields null; otherwise the enum name is lowercased with the
        // English locale.
        event.rarity = (item != null && item.getRarity() != null) ? item.getRarity().name().toLowerCase(Locale.ENGLISH) : null;
        API.get(EventModule.class).fireEvent(event);
    }

    /**
     * Runs the base reset first, then nulls the two fields this class adds.
     */
    @Override
    public void reset() {
        super.reset();
        this.item = null;
        this.rarity = null;
    }
}
