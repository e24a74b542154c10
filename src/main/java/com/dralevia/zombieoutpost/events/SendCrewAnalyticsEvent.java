/*
 * Records a send_crew tracking event whose only field is the multiplier passed to fire, written
 * onto an instance from the event module before dispatch.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "send_crew")
public class SendCrewAnalyticsEvent extends Event {

    @TrackingField(fieldName = "mul")
    private float mul;

    public static void fire(float mul) {
        EventModule eventModule = API.get(EventModule.class);
        SendCrewAnalyticsEvent event = eventModule.obtainFreeEvent(SendCrewAnalyticsEvent.class);

        // Written on every fire, so whatever value the instance held before is replaced.
        event.mul = mul;

        eventModule.fireEvent(event);
    }
}
