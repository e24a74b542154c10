/*
 * Signals that a custom screen closed, identifying it by its ACustomScreen subclass rather than an
 * instance, so listeners compare classes to react to one screen.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;

public class CustomScreenClosedEvent extends Event {

    Class<? extends ACustomScreen> aClass;

    public Class<? extends ACustomScreen> getAClass() {
        return aClass;
    }


    public static void fire(Class<? extends ACustomScreen> customScreenClass) {
        CustomScreenClosedEvent customScreenClosedEvent = API.get(EventModule.class).obtainFreeEvent(CustomScreenClosedEvent.class);
        // The class is stored before firing; no null check is made.
        customScreenClosedEvent.aClass = customScreenClass;
        API.get(EventModule.class).fireEvent(customScreenClosedEvent);
    }
}
