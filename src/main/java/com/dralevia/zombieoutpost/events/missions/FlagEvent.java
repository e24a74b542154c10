/*
 * Sends a flag-item action as a mission_item tracking event, with item_type fixed to "flag" by the
 * constructor. The static fire method fills the name, level, rarity and action, then dispatches
 * the event through EventModule. Only the name, level and rarity also carry AppsFlier field names.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

import java.util.Locale;

@TrackingEvent(eventName = "mission_item")
public class FlagEvent extends Event {

    public enum Action { UNLOCK, UPGRADE, EQUIP }

    @TrackingField(fieldName = "item_type")
    private final String type;

    @TrackingField(fieldName = "item_name")
    @AppsflierTrackingField(fieldName = "pet_name")
    private String flagName;

    @TrackingField(fieldName = "item_level")
    @AppsflierTrackingField(fieldName = "pet_level")
    private int flagLevel;

    @TrackingField(fieldName = "item_rarity")
    @AppsflierTrackingField(fieldName = "pet_rarity")
    private String flagRarity;

    @TrackingField(fieldName = "action")
    private String action;

    public FlagEvent() {
        this.type = "flag";
    }

    public static void fire (Action action, String flagName, int flagLevel, String flagRarity) {
        FlagEvent createEvent = API.get(EventModule.class).obtainFreeEvent(FlagEvent.class);
        createEvent.flagName = flagName;
        // The incoming level is shifted up by one, so a caller passing 0 reports item_level 1.
        createEvent.flagLevel = flagLevel + 1;
        createEvent.flagRarity = flagRarity;
        // The enum name is lowercased with a fixed English locale, so EQUIP always becomes "equip"
        // whatever the device locale.
        createEvent.action = action.name().toLowerCase(Locale.ENGLISH);
        API.get(EventModule.class).fireEvent(createEvent);
    }
}
