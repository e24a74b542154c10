/*
 * Tracking event "gear" for gear transactions. It records the item name, count, level and origin.
 * Rarity and action are sent as lowercase enum names. There are also optional limited-time-event
 * fields. All three fire overloads end in the nine-argument one, which fills the fields and fires
 * the event.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;

import java.util.Locale;

@TrackingEvent(eventName = "gear")
public class GearEvent extends Event {


    @TrackingField(fieldName = "origin")
    private String origin;

    @TrackingField(fieldName = "gear_level")
    private int gearLevel;

    @TrackingField(fieldName = "count")
    private int count;

    @TrackingField(fieldName = "gear_name")
    private String gearName;

    /**
     * Returns the lowercased action name set by fire, not the enum value.
     */
    public String getAction() {
        return action;
    }

    @TrackingField(fieldName = "trans_type")
    private String action;

    @TrackingField(fieldName = "gear_rarity")
    private String rarity;

    @TrackingField(fieldName = "bucket_id")
    private String bucketId;

    @TrackingField(fieldName = "lte_id")
    private String lteId;

    @TrackingField(fieldName = "lte_name")
    private String lteName;

    /**
     * Without limited-time-event data the context is "main" and the lte and bucket fields are
     * empty strings.
     */
    public static void fire(PeacefulGearItemData itemData, int itemCount, int itemLevel, String origin, Action action) {
        fire(itemData, itemCount, itemLevel, origin, action, "main", "", "", "");
    }

    public static void fire(PeacefulGearItemData itemData, int itemCount, int itemLevel, String origin, Action action, RushLteEventParams rushLteEventParams) {
        // The getters are passed in the order context, lteId, lteName, bucketId, which matches the
        // full overload's parameter order.
        fire(itemData, itemCount, itemLevel, origin, action, rushLteEventParams.getContext(), rushLteEventParams.getLteId(), rushLteEventParams.getLteName(), rushLteEventParams.getBucketId());
    }

    public static void fire(PeacefulGearItemData itemData, int itemCount, int itemLevel, String origin, Action action, String context, String lteId, String lteName, String bucketId) {
        EventModule eventModule = API.get(EventModule.class);
        GearEvent event = eventModule.obtainFreeEvent(GearEvent.class);
        event.setContext(context);

        event.gearName = itemData.getName();
        event.count = itemCount;
        event.gearLevel = itemLevel;
        event.origin = origin;
        event.bucketId = bucketId;
        event.lteId = lteId;
        event.lteName = lteName;

        // Locale.ENGLISH keeps the lowercasing the same whatever the device locale.
        event.rarity = itemData.getRarity().name().toLowerCase(Locale.ENGLISH);
        // For example, BLUEPRINT_GET is sent as "blueprint_get".
        event.action = action.name().toLowerCase(Locale.ENGLISH);

        eventModule.fireEvent(event);
    }

    public enum Action {
        GET,
        UPGRADE,
        BLUEPRINT_GET,
        BLUEPRINT_CREATE,
        DISASSEMBLE,
    }
}
