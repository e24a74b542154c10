/*
 * Reports where an LTE manager came from as a "lte_manager_source" tracking event. fire reads the
 * name, rarity and type from the given manager and adds a station id only for station managers. It
 * copies the count and the two origin strings through unchanged.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerType;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;

@TrackingEvent(eventName = "lte_manager_source")
public class ASMLteManagerSource extends Event {

    @TrackingField(fieldName = "manager_name")
    private String managerName;

    @TrackingField(fieldName = "rarity")
    private String rarity;

    @TrackingField(fieldName = "type")
    private String type;

    @TrackingField(fieldName = "station_id")
    private String stationId;

    @TrackingField(fieldName = "origin_type")
    private String originType;

    @TrackingField(fieldName = "origin")
    private String origin;

    @TrackingField(fieldName = "count")
    private int count;
    /**
     * The argument order is count, then origin, then originType, unlike
     * ASMLteRenovationCardSource.fire, which takes origin, originType, then count.
     */
    public static void fire(Manager<?> manager, int count, String origin, String originType) {
        // Non-station managers keep this default, so their station_id reads "unknown".
        String stationId = "unknown";

        // The cast relies on every STATION-typed manager being a StationManager; if one is not,
        // the cast throws ClassCastException.
        if(manager.getData().getType() == ManagerType.STATION) {
            stationId = ((StationManager)manager).getName();
        }

        EventModule eventModule = API.get(EventModule.class);
        ASMLteManagerSource event = eventModule.obtainFreeEvent(ASMLteManagerSource.class);

        event.managerName = manager.getName();
        // Rarity and type are sent as enum constant names, for example STATION.
        event.rarity = manager.getRarity().name();
        event.type = manager.getData().getType().name();
        event.stationId = stationId;
        event.count = count;

        event.originType = originType;
        event.origin = origin;

        API.get(EventModule.class).fireEvent(event);
    }

}
