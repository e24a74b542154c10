/*
 * Announces that a manager collected items and passes the manager and the item count to listeners
 * through getters. fire sets both fields on an event from the EventModule and fires it at once.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;

public class ASMManagerCollectItemEvent extends Event {

    /**
     * Declared with the raw Manager type, so listeners get no generic type information from it.
     */
    private Manager manager;
    private int count;

    public Manager getManager() {
        return manager;
    }

    public int getCount() {
        return count;
    }

    public static void fire(Manager manager, int count) {
            EventModule eventModule = API.get(EventModule.class);
            ASMManagerCollectItemEvent event = eventModule.obtainFreeEvent(ASMManagerCollectItemEvent.class);
            event.manager = manager;
            event.count = count;
            eventModule.fireEvent(event);
    }

}
