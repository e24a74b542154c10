/*
 * Tracking event named int_session_end that holds a session's end time and its duration, both as
 * longs. quickFire fills both fields on an instance obtained from EventModule and fires it.
 */
package com.dralevia.engine.events.internal;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "int_session_end")
public class InternalSessionEnd extends Event {

    @TrackingField(fieldName = "duration")
    private long duration;
    @TrackingField(fieldName = "session_end_time")
    private long sessionEndTime;

    /**
     * The arguments arrive end time first and duration second. Both are long, so swapping them at
     * a call site compiles without error.
     */
    public static void quickFire(long sessionEnd, long duration) {
        EventModule eventModule = API.get(EventModule.class);
        InternalSessionEnd internalSessionEnd = eventModule.obtainFreeEvent(InternalSessionEnd.class);
        internalSessionEnd.duration = duration;
        internalSessionEnd.sessionEndTime = sessionEnd;
        eventModule.fireEvent(internalSessionEnd);
    }
}
