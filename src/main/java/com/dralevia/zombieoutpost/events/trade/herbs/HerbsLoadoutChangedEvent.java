/*
 * Tells listeners that the herb loadout at an index changed. fire looks up EventModule once, puts
 * the index on a free instance and dispatches it through that same module.
 */
package com.dralevia.zombieoutpost.events.trade.herbs;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class HerbsLoadoutChangedEvent extends Event {
    private int index;

    public int getIndex() {
        return index;
    }

    public static void fire(int index) {
        EventModule eventModule = API.get(EventModule.class);
        HerbsLoadoutChangedEvent loadoutChangedEvent = eventModule.obtainFreeEvent(HerbsLoadoutChangedEvent.class);
        loadoutChangedEvent.index = index;
        eventModule.fireEvent(loadoutChangedEvent);
    }
}
