/*
 * Tracking event named int_session_start that holds the session start time and an incentive
 * string. quickFire reads the incentive from the Misc helper of PlatformUtils at fire time, sets
 * both fields on an instance obtained from EventModule and fires it.
 */
package com.dralevia.engine.events.internal;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.engine.platform.PlatformUtils;

@TrackingEvent(eventName = "int_session_start")
public class InternalSessionStart extends Event {
    /**
     * Public, unlike the start time, so other code can read or overwrite it directly.
     */
    @TrackingField(fieldName = "incentive")
    public String incentive;
    @TrackingField(fieldName = "session_start_time")
    private long sessionStartTime;

    public static void quickFire(long sessionStartTime) {
        EventModule eventModule = API.get(EventModule.class);
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        InternalSessionStart internalSessionStart = eventModule.obtainFreeEvent(InternalSessionStart.class);

        // Fetched on every fire, so the event reports the incentive as it stands at that moment.
        internalSessionStart.incentive = platformUtils.Misc().getIncentive();
        internalSessionStart.sessionStartTime = sessionStartTime;

        eventModule.fireEvent(internalSessionStart);
    }
}
