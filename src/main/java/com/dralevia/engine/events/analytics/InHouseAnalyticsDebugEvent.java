/*
 * Sends an inhouse_analytics_debug event carrying a single status string. It is declared for both
 * Firebase and the tracking pipeline, using the same event and field names for each. quickFire
 * obtains an instance from EventModule, sets the status, and fires it, so callers pass only the
 * status text.
 */
package com.dralevia.engine.events.analytics;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.FirebaseEvent;
import com.dralevia.engine.events.FirebaseEventField;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@FirebaseEvent(eventName = "inhouse_analytics_debug")
@TrackingEvent(eventName = "inhouse_analytics_debug")
public class InHouseAnalyticsDebugEvent extends Event {

    @FirebaseEventField(fieldName = "inhouse_analytics_status")
    @TrackingField(fieldName = "inhouse_analytics_status")
    private String inHouseAnalyticsStatus;

    public static void quickFire(String status) {
        InHouseAnalyticsDebugEvent event = API.get(EventModule.class).obtainFreeEvent(InHouseAnalyticsDebugEvent.class);
        event.inHouseAnalyticsStatus = status;
        API.get(EventModule.class).fireEvent(event);
    }
}
