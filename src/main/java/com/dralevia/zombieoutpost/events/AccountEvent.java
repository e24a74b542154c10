/*
 * Base event holding four string identifiers for a user, realm, region and zone. Each is tagged
 * with the same output name for both AppsFlyer and the tracking event. Only setters are declared,
 * with no getters, and any field left unset stays null. Subclasses such as AccountCreatedEvent
 * fill these fields and add the event-level annotations that name the event.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.TrackingField;

public class AccountEvent extends Event {

    @AppsflierTrackingField(fieldName = "new_user_id")
    @TrackingField(fieldName = "new_user_id")
    private String newUserId;

    @AppsflierTrackingField(fieldName = "new_realm_id")
    @TrackingField(fieldName = "new_realm_id")
    private String newRealmId;

    @AppsflierTrackingField(fieldName = "new_region_id")
    @TrackingField(fieldName = "new_region_id")
    private String newRegionId;

    @AppsflierTrackingField(fieldName = "new_zone_id")
    @TrackingField(fieldName = "new_zone_id")
    private String newZoneId;

    public void setNewUserId(String newUserId) {
        this.newUserId = newUserId;
    }

    public void setNewRealmId(String newRealmId) {
        this.newRealmId = newRealmId;
    }

    public void setNewRegionId(String newRegionId) {
        this.newRegionId = newRegionId;
    }

    public void setNewZoneId(String newZoneId) {
        this.newZoneId = newZoneId;
    }
}
