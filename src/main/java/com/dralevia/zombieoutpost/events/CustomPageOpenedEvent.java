/*
 * Event that carries a custom screen class, fired through the static helper below.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.ui.customScreens.AbstractCustomScreen;

public class CustomPageOpenedEvent extends Event {

    Class<? extends AbstractCustomScreen> screenClass;

    /**
     * Takes a pooled instance from EventModule instead of constructing one, sets the screen class,
     * then fires it; listeners read the class back with getAClass.
     */
    public static void fire(Class<? extends AbstractCustomScreen> screenClass) {
        CustomPageOpenedEvent event = API.get(EventModule.class).obtainFreeEvent(CustomPageOpenedEvent.class);
        event.screenClass = screenClass;
        API.get(EventModule.class).fireEvent(event);
    }

    public Class<? extends AbstractCustomScreen> getAClass () {
        return screenClass;
    }
}
