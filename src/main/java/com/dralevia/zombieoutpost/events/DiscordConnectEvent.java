/*
 * Tracking event "discord_connect" that sends one action string as the "action" field.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "discord_connect")
public class DiscordConnectEvent extends Event {
    @TrackingField(fieldName = "action")
    private String action;


    /**
     * Takes the event from the EventModule, sets the action and fires it in one call.
     */
    public static void fire(String action) {
        EventModule eventModule = API.get(EventModule.class);
        DiscordConnectEvent event = eventModule.obtainFreeEvent(DiscordConnectEvent.class);
        event.action = action;
        eventModule.fireEvent(event);
    }
}
