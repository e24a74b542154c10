/*
 * Reports an interaction with the top-up method dialog to both AppsFlyer and the tracking system,
 * under the same event and field names. The Action constant is sent as its lowercased name.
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

@AppsFlierEvent(eventName = "top_up_method_dialog")
@TrackingEvent(eventName = "top_up_method_dialog")
public class TopUpMethodDialogInteractEvent extends Event {

    @AppsflierTrackingField(fieldName = "action")
    @TrackingField(fieldName = "action")
    private String action;

    public static void fire(Action action) {
        EventModule eventModule = API.get(EventModule.class);
        TopUpMethodDialogInteractEvent event = eventModule.obtainFreeEvent(TopUpMethodDialogInteractEvent.class);

        // Locale.US keeps the lowercasing stable, so SELECTED_WEBSHOP becomes selected_webshop on
        // any device locale.
        event.action = action.name().toLowerCase(Locale.US);

        eventModule.fireEvent(event);
    }

    public enum Action {
        DIALOG_SHOWN, SELECTED_WEBSHOP, SELECTED_STORE
    }
}
