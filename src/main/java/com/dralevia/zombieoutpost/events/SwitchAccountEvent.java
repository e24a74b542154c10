/*
 * Announces an account switch. fire() writes the new user, realm, region and zone ids through
 * setters inherited from AccountEvent onto an event from the EventModule, then fires it. The class
 * is annotated for both AppsFlier and general tracking under the name account_switched.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;

@AppsFlierEvent(eventName = "account_switched")
@TrackingEvent(eventName = "account_switched")
public class SwitchAccountEvent extends AccountEvent {
    public static void fire(String newUserID, String newRealmID, String newRegionID, String newZoneID) {
        SwitchAccountEvent e = API.get(EventModule.class).obtainFreeEvent(SwitchAccountEvent.class);
        e.setNewUserId(newUserID);
        e.setNewRealmId(newRealmID);
        e.setNewRegionId(newRegionID);
        e.setNewZoneId(newZoneID);
        API.get(EventModule.class).fireEvent(e);
    }
}
