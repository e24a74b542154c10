/*
 * Tracks an interaction with a message under the tracking name message_interact, with the
 * message's id as its only field.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "message_interact")
public class MessageInteractionEvents extends Event {

    /**
     * Reported as message_item; written only by fire and exposed through no getter.
     */
    @TrackingField(fieldName = "message_item")
    private String messageItem;


    public static void fire(String id) {
        // Looks up the module once and uses it for both obtaining and firing the event.
        EventModule eventModule = API.get(EventModule.class);

        MessageInteractionEvents messageInteractionEvents = eventModule.obtainFreeEvent(MessageInteractionEvents.class);
        messageInteractionEvents.messageItem = id;
        eventModule.fireEvent(messageInteractionEvents);
    }
}
