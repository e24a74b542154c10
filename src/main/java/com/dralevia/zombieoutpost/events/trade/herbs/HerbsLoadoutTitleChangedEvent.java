/*
 * Tells listeners that the title of the herb loadout at an index changed. fire looks up
 * EventModule once, stores the index on a free instance and dispatches it.
 */
package com.dralevia.zombieoutpost.events.trade.herbs;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class HerbsLoadoutTitleChangedEvent extends Event {

    private int index;

    public int getIndex() {
        return index;
    }

    public static void fire(int index) {
        EventModule eventModule = API.get(EventModule.class);
        HerbsLoadoutTitleChangedEvent loadoutChangedEvent = eventModule.obtainFreeEvent(HerbsLoadoutTitleChangedEvent.class);
        loadoutChangedEvent.index = index;
        eventModule.fireEvent(loadoutChangedEvent);
    }
}
