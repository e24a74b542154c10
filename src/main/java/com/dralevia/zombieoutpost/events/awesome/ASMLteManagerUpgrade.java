/*
 * Reports a manager upgrade as "lte_manager_upgrade" on both the tracking and the AppsFlier paths,
 * and each field uses the same key on both. fire derives the station id and the automation flag
 * from the manager and reports the level after the upgrade. The spent cards and spent upgrade
 * currency pass through unchanged.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerType;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;

@TrackingEvent(eventName = "lte_manager_upgrade")
@AppsFlierEvent(eventName = "lte_manager_upgrade")
public class ASMLteManagerUpgrade extends Event {

    @TrackingField(fieldName = "manager_name")
    @AppsflierTrackingField(fieldName = "manager_name")
    private String managerName;

    @TrackingField(fieldName = "rarity")
    @AppsflierTrackingField(fieldName = "rarity")
    private String rarity;

    @TrackingField(fieldName = "type")
    @AppsflierTrackingField(fieldName = "type")
    private String type;

    @TrackingField(fieldName = "station_id")
    @AppsflierTrackingField(fieldName = "station_id")
    private String stationId;

    @TrackingField(fieldName = "manager_level")
    @AppsflierTrackingField(fieldName = "manager_level")
    private int managerLevel;

    @TrackingField(fieldName = "spent_cards")
    @AppsflierTrackingField(fieldName = "spent_cards")
    private int spentCards;

    @TrackingField(fieldName = "spent_uc")
    @AppsflierTrackingField(fieldName = "spent_uc")
    private int spentUc;

    @TrackingField(fieldName = "is_automated")
    @AppsflierTrackingField(fieldName = "is_automated")
    private boolean isAutomated;
    public static void fire(Manager<?> manager, int spentCards, int spentUc) {
        String stationId = "unknown";

        // Stays false for non-station managers, because only StationManager is asked about
        // automation.
        boolean isAutomated = false;

        // Only the STATION type is cast. All other types keep stationId "unknown" and isAutomated
        // false.
        if(manager.getData().getType() == ManagerType.STATION) {
            StationManager stationManager = (StationManager) manager;
            isAutomated = stationManager.isAutomationPurchased();
            stationId = stationManager.getName();
        }

        EventModule eventModule = API.get(EventModule.class);
        ASMLteManagerUpgrade event = eventModule.obtainFreeEvent(ASMLteManagerUpgrade.class);

        event.managerName = manager.getName();
        event.rarity = manager.getRarity().name();
        event.type = manager.getData().getType().name();
        event.stationId = stationId;
        // Reports one level above getLevel(): a manager at level 3 is logged as 4. The value
        // equals the level after the upgrade only if fire runs while getLevel() still returns the
        // old level.
        event.managerLevel = manager.getLevel() + 1;

        // The spent amounts are recorded as given; fire does not check them.
        event.spentCards = spentCards;
        event.spentUc = spentUc;
        event.isAutomated = isAutomated;

        eventModule.fireEvent(event);
    }
}
