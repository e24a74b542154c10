/*
 * Analytics event reporting a new account under the name new_account_created, annotated for both
 * AppsFlyer and the tracking event. The four identifiers are set through the inherited setters
 * before dispatch.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;

@AppsFlierEvent(eventName = "new_account_created")
@TrackingEvent(eventName = "new_account_created")
public class AccountCreatedEvent extends AccountEvent {
    public static void fire(String accId, String newRealmId, String newRegionId, String newZoneId) {
        EventModule eventModule = API.get(EventModule.class);
        AccountCreatedEvent event = eventModule.obtainFreeEvent(AccountCreatedEvent.class);

        // accId is stored as the user id, which the parent class maps to new_user_id.
        event.setNewUserId(accId);
        event.setNewRealmId(newRealmId);
        event.setNewRegionId(newRegionId);
        event.setNewZoneId(newZoneId);
        eventModule.fireEvent(event);

    }
}
