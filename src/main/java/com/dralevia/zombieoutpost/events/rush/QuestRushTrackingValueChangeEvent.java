/*
 * Takes an event from the shared event module, attaches the given quest rush controller and fires
 * it. Listeners reach that controller through getController, and the event carries nothing else.
 */
package com.dralevia.zombieoutpost.events.rush;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;

public class QuestRushTrackingValueChangeEvent extends Event {

    private QuestRushController controller;

    public QuestRushController getController() {
        return controller;
    }

    public static void fire(QuestRushController controller) {
        EventModule eventModule = API.get(EventModule.class);
        QuestRushTrackingValueChangeEvent event = eventModule.obtainFreeEvent(QuestRushTrackingValueChangeEvent.class);
        // Assigned before fireEvent, so the event holds this controller when the module dispatches
        // it.
        event.controller = controller;
        eventModule.fireEvent(event);
    }
}
