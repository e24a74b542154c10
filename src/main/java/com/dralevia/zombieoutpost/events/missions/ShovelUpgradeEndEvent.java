/*
 * Records a finished shovel upgrade with its blade level, handle level and shovel type. It is sent
 * to tracking as shovel_level_up and to the AppsFlier-annotated channel as level_shovel, through
 * the paired annotations on each field.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;

@AppsFlierEvent(eventName = "level_shovel")
@TrackingEvent(eventName = "shovel_level_up")
public class ShovelUpgradeEndEvent extends Event {

    /**
     * Every field carries the same key in both annotations, so the two destinations receive
     * identical field names.
     */
    @AppsflierTrackingField(fieldName = "blade_level")
    @TrackingField(fieldName = "blade_level")
    private int bladeLevel;

    @AppsflierTrackingField(fieldName = "handle_level")
    @TrackingField(fieldName = "handle_level")
    private int handleLevel;

    @AppsflierTrackingField(fieldName = "type")
    @TrackingField(fieldName = "type")
    private String type;

    public String getType() {
        return type;
    }

    public int getBladeLevel() {
        return bladeLevel;
    }

    public int getHandleLevel() {
        return handleLevel;
    }

    public static void fire(MissionsManager.ShovelType type, int bladeLevel, int handleLevel) {

        ShovelUpgradeEndEvent event = API.get(EventModule.class).obtainFreeEvent(ShovelUpgradeEndEvent.class);
        // The type is stored as type.getName(), so a null type throws NullPointerException before
        // fireEvent is reached.
        event.type = type.getName();
        event.bladeLevel = bladeLevel;
        event.handleLevel = handleLevel;
        API.get(EventModule.class).fireEvent(event);
    }
}
