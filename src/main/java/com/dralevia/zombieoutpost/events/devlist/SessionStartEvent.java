/*
 * Reports a session start with device name, incentive and currency balances. The annotations route
 * it as "session_start" to one tracker and "on_resume" to the other, and only the incentive field
 * goes to both. fire gathers the values from platform utilities and save data before dispatch.
 */
package com.dralevia.zombieoutpost.events.devlist;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;

@AppsFlierEvent(eventName = "session_start")
@TrackingEvent(eventName = "on_resume")
public class SessionStartEvent extends Event {

    /**
     * Device model carries only the plain tracking annotation, and the two currency fields carry
     * only the AppsFlier one.
     */
    @TrackingField(fieldName = "device_model")
    public String device;

    @AppsflierTrackingField(fieldName = "incentive")
    @TrackingField(fieldName = "incentive")
    public String incentive;

    @AppsflierTrackingField(fieldName = "soft_currency")
    public String softCurrency;

    @AppsflierTrackingField(fieldName = "hard_currency")
    public String hardCurrency;

    public static void fire() {
        SessionStartEvent sessionStartEvent = API.get(EventModule.class).obtainFreeEvent(SessionStartEvent.class);

        sessionStartEvent.incentive = API.get(PlatformUtils.class).Misc().getIncentive();
        sessionStartEvent.device = API.get(PlatformUtils.class).Misc().getDeviceName();

        // Both balances are sent as strings: hard currency as its plain number, and soft currency
        // in the form produced by getFriendlyString.
        sessionStartEvent.hardCurrency = "" + API.get(SaveData.class).get().getHc();
        sessionStartEvent.softCurrency = API.get(SaveData.class).getSc().getFriendlyString().toString();

        API.get(EventModule.class).fireEvent(sessionStartEvent);
    }

}
