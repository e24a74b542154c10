/*
 * Fills a pet analytics event and fires it through the event module; each value goes out under
 * item_* names for the tracker and pet_* names for AppsFlier, plus a fixed item type.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

import java.util.Locale;

@AppsFlierEvent(eventName = "pets")
@TrackingEvent(eventName = "mission_item")
public class PetEvent extends Event {

    @TrackingField(fieldName = "item_type")
    private final String type = "pet";

    @TrackingField(fieldName = "action")
    private String action;

    @AppsflierTrackingField(fieldName = "pet_name")
    @TrackingField(fieldName = "item_name")
    private String petName;
    @AppsflierTrackingField(fieldName = "pet_level")
    @TrackingField(fieldName = "item_level")
    private int petLevel;
    @AppsflierTrackingField(fieldName = "pet_rarity")
    @TrackingField(fieldName = "item_rarity")
    private String petRarity;

    /**
     * Keeps the enum value for listeners, since action holds only its lowercased string.
     */
    private Action actionType;

    public Action getActionType() {
        return actionType;
    }

    public enum Action {
        GET,
        ENHANCE,
        EQUIP,
        FUSE
    }

    public static void fire(Action action, String petName, int level, String packName) {
        PetEvent petEvent = API.get(EventModule.class).obtainFreeEvent(PetEvent.class);
        petEvent.petName = petName;
        // The reported level is one higher than the argument, so a caller passing 0 sends
        // item_level 1.
        petEvent.petLevel = level + 1;
        petEvent.petRarity = packName;
        // A fixed English locale keeps the casing stable: under a Turkish default locale "EQUIP"
        // would lower to a dotless-i string instead of "equip".
        petEvent.action = action.name().toLowerCase(Locale.ENGLISH);
        petEvent.actionType = action;
        API.get(EventModule.class).fireEvent(petEvent);
    }
}
