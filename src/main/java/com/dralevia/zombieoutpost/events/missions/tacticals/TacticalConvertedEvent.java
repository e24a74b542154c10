/*
 * Announces that a tactical item was converted. fire borrows a pooled event from the event module,
 * stores the item on it and dispatches it, so listeners read the item back through getItem.
 */
package com.dralevia.zombieoutpost.events.missions.tacticals;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;

public class TacticalConvertedEvent extends Event {

    private TacticalItem item;

    public TacticalItem getItem() {
        return item;
    }

    public static void fire(TacticalItem tacticalItem) {
        TacticalConvertedEvent event = API.get(EventModule.class).obtainFreeEvent(TacticalConvertedEvent.class);
        event.item = tacticalItem;
        API.get(EventModule.class).fireEvent(event);
    }
}
