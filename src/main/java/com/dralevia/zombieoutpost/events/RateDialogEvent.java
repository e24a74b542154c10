/*
 * Reports rating dialog activity to both trackers as an action string and a rating string; two
 * public entry points feed one private fire, so each call sets both fields.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "rate_us")
@TrackingEvent(eventName = "rate_dialogue")
public class RateDialogEvent extends Event {

    @AppsflierTrackingField(fieldName = "action")
    @TrackingField(fieldName = "action")
    private String action;

    @AppsflierTrackingField(fieldName = "rating")
    @TrackingField(fieldName = "rating")
    private String rating;

    public String getAction() {
        return action;
    }

    public static void fireAppear() {
        // Appearing carries no rating, so the rating field is sent as an empty string.
        fire("appear", "");
    }

    public static void fireRate(int rating) {
        // The number goes out as text, so a rating of 4 is sent as "4".
        fire("rate", String.valueOf(rating));
    }

    private static void fire(String action, String rating) {
        RateDialogEvent rateDialogEvent = API.get(EventModule.class).obtainFreeEvent(RateDialogEvent.class);
        rateDialogEvent.action = action;
        rateDialogEvent.rating = rating;
        API.get(EventModule.class).fireEvent(rateDialogEvent);
    }
}
