/*
 * Reports an appearance of the webshop widget or a click on it to both AppsFlyer and the tracking
 * system, using one action field for both.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

import java.util.Locale;

@AppsFlierEvent(eventName = "webshop_widget")
@TrackingEvent(eventName = "webshop_widget")
public class WebshopWidgetInteractEvent extends Event {

    @AppsflierTrackingField(fieldName = "action")
    @TrackingField(fieldName = "action")
    private String action;

    public static void fire(Action action) {
        EventModule eventModule = API.get(EventModule.class);
        WebshopWidgetInteractEvent event = eventModule.obtainFreeEvent(WebshopWidgetInteractEvent.class);

        // Locale.US keeps the lowercasing stable, so APPEAR and CLICK are sent as appear and
        // click.
        event.action = action.name().toLowerCase(Locale.US);

        eventModule.fireEvent(event);
    }

    public enum Action {
        APPEAR, CLICK
    }
}
