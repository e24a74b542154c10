/*
 * Fires a rush-started event carrying the rush controller, with the controller's id copied into
 * eventId at fire time for listeners that need only the id.
 */
package com.dralevia.zombieoutpost.events.rush;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.rush.ARushController;

public class RushStartedEvent extends Event {

    private String eventId;
    private ARushController controller;

    public String getEventId() {
        return eventId;
    }

    public ARushController getController() {
        return controller;
    }

    public static void fire(ARushController controller) {
        EventModule eventModule = API.get(EventModule.class);
        RushStartedEvent event = eventModule.obtainFreeEvent(RushStartedEvent.class);
        event.controller = controller;
        // With a null controller the event still fires, but eventId is not assigned here.
        if (controller != null) {
            event.eventId = controller.getId();
        }
        eventModule.fireEvent(event);
    }

}
