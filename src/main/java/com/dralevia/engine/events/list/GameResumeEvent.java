/*
 * Builds and fires the on_resume tracking event, reporting the device model and an incentive
 * value.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.engine.platform.PlatformUtils;

@TrackingEvent(eventName = "on_resume")
public class GameResumeEvent extends Event {

    @TrackingField(fieldName = "device_model") public String device;

    @TrackingField(fieldName = "incentive") public String incentive;


    /**
     * Each call fires a new report: incentive is always the constant standard, and device is read
     * from PlatformUtils.Misc().getDeviceName() at the moment of the call.
     */
    public static void onResume() {
        GameResumeEvent event = API.get(EventModule.class).obtainFreeEvent(GameResumeEvent.class);
        event.incentive = "standard";
        event.device = API.get(PlatformUtils.class).Misc().getDeviceName();
        API.get(EventModule.class).fireEvent(event);
    }
}
