/*
 * Reports a station renovation as "lte_renovate" on both the tracking and the AppsFlier paths, and
 * each field uses the same key on both. fire copies the station name, the level, and the spent
 * cards and upgrade currency onto the event, then fires it.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "lte_renovate")
@TrackingEvent(eventName = "lte_renovate")
public class ASMRenovateStationEvent extends Event {

    @TrackingField(fieldName = "station_name")
    @AppsflierTrackingField(fieldName = "station_name")
    private String stationName;

    /**
     * Unlike ASMLteManagerUpgrade, this stores the level as passed, with no +1, so the caller
     * decides whether it is the level before or after the renovation.
     */
    @TrackingField(fieldName = "station_level")
    @AppsflierTrackingField(fieldName = "station_level")
    private int stationLevel;

    @TrackingField(fieldName = "spent_cards")
    @AppsflierTrackingField(fieldName = "spent_cards")
    private int spentCards;

    @TrackingField(fieldName = "spent_uc")
    @AppsflierTrackingField(fieldName = "spent_uc")
    private int spentUC;

    public static void fire(String stationName, int stationLevel, int spentCards, int spentUC) {
        EventModule eventModule = API.get(EventModule.class);
        ASMRenovateStationEvent event = eventModule.obtainFreeEvent(ASMRenovateStationEvent.class);
        event.stationName = stationName;
        event.stationLevel = stationLevel;
        event.spentCards = spentCards;
        event.spentUC = spentUC;
        API.get(EventModule.class).fireEvent(event);
    }

}
