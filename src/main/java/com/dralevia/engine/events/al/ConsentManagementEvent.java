/*
 * Reports a consent-management outcome to AppsFlyer under the event name consent_management. The
 * static fire method obtains an instance from EventModule, copies the status and consent strings
 * into the fields annotated as status and consent, and hands the event back to EventModule to be
 * fired.
 */
package com.dralevia.engine.events.al;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

/**
 * Consent management AppsFlyer event
 */
@AppsFlierEvent(eventName = "consent_management")
public class ConsentManagementEvent extends Event {

    @AppsflierTrackingField(fieldName = "status")
    private String status;

    @AppsflierTrackingField(fieldName = "consent")
    private String consent;

    public static void fire(String status, String consent) {
        ConsentManagementEvent event = API.get(EventModule.class).obtainFreeEvent(ConsentManagementEvent.class);
        event.status = status;
        event.consent = consent;
        API.get(EventModule.class).fireEvent(event);

    }
}
