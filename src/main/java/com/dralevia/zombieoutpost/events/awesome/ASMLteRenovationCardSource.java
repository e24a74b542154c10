/*
 * Reports renovation cards gained as a "lte_renovation_card_source" tracking event. fire takes the
 * station id as a plain string and copies it, the count and both origin fields onto the event
 * before firing it.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "lte_renovation_card_source")
public class ASMLteRenovationCardSource extends Event {

    @TrackingField(fieldName = "station_id")
    private String stationId;

    @TrackingField(fieldName = "origin_type")
    private String originType;

    @TrackingField(fieldName = "origin")
    private String origin;

    @TrackingField(fieldName = "count")
    private int count;

    /**
     * The argument order is origin, then originType, then count. Swapping the two origin strings
     * still compiles, because both are String.
     */
    public static void fire(String stationId, String origin, String originType, int count) {
        EventModule eventModule = API.get(EventModule.class);
        ASMLteRenovationCardSource event = eventModule.obtainFreeEvent(ASMLteRenovationCardSource.class);

        event.stationId = stationId;
        event.count = count;

        event.originType = originType;
        event.origin = origin;

        API.get(EventModule.class).fireEvent(event);
    }

}
