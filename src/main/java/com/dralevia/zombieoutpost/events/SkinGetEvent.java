/*
 * Reports a skin acquisition as a skin tracking event. Both public fire overloads lead into one
 * private fire that takes an instance from the event module, fills the placement context, the
 * limited-time-event fields and the skin details, then dispatches it. The plain overload uses the
 * placement main with empty limited-time fields, while the other copies the context, ids, name and
 * bucket from a RushLteEventParams.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

import java.util.Locale;

@TrackingEvent(eventName = "skin")
public class SkinGetEvent extends Event {

    @TrackingField(fieldName = "trans_type")
    private String transType;

    @TrackingField(fieldName = "origin")
    private String origin;

    @TrackingField(fieldName = "skin_name")
    private String skinName;

    @TrackingField(fieldName = "skin_tier")
    private String skinTier;

    @TrackingField(fieldName = "already_has")
    private boolean alreadyHas;

    @TrackingField(fieldName = "lte_id")
    private String lteId;

    @TrackingField(fieldName = "lte_name")
    private String lteName;

    @TrackingField(fieldName = "bucket_id")
    private String bucketId;

    public String getSkinName() {
        return skinName;
    }

    /**
     * Default path: placement main and empty lte_id, lte_name and bucket_id, so these fields are
     * still sent but blank.
     */
    public static void fire(TransType transType, String origin, String skinName, String skinTier, boolean alreadyHas) {
        fire(transType, origin, skinName, skinTier, alreadyHas, "main", "", "", "");
    }

    /**
     * rushLteEventParams must not be null; its context becomes the event's placement.
     */
    public static void fire(TransType transType, String origin, String skinName, String skinTier, boolean alreadyHas, RushLteEventParams rushLteEventParams) {
        fire(transType, origin, skinName, skinTier, alreadyHas, rushLteEventParams.getContext(), rushLteEventParams.getLteId(), rushLteEventParams.getLteName(), rushLteEventParams.getBucketId());
    }

    private static void fire(TransType transType, String origin, String skinName, String skinTier, boolean alreadyHas, String placement, String lteId, String lteName, String bucketId) {
        EventModule eventModule = API.get(EventModule.class);
        SkinGetEvent event = eventModule.obtainFreeEvent(SkinGetEvent.class);

        event.setContext(placement);

        event.lteId = lteId;
        event.lteName = lteName;
        event.bucketId = bucketId;

        // The enum name is lowercased with a fixed locale, so GET is reported as get whatever the
        // device locale.
        event.transType = transType.name().toLowerCase(Locale.ENGLISH);
        event.origin = origin;
        event.skinName = skinName;
        event.skinTier = skinTier;
        event.alreadyHas = alreadyHas;

        eventModule.fireEvent(event);
    }

    public enum TransType {
        GET
    }
}
