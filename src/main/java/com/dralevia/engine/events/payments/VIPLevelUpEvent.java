/*
 * Reports a VIP level change to listeners and to tracking. The new level is sent under the field
 * name "vip_level_number" for both tracking annotations.
 */
package com.dralevia.engine.events.payments;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "vip_level")
@TrackingEvent(eventName = "vip_level")
public class VIPLevelUpEvent extends Event {

    @TrackingField(fieldName = "vip_level_number")
    @AppsflierTrackingField(fieldName = "vip_level_number")
    public int level;
    /**
     * The previous level has no tracking annotation, so only listeners that read it see it.
     */
    public int oldLevel;

    /**
     * The parameters come as oldLevel first and then level, the reverse of the order the fields
     * are declared in.
     */
    public static void fire(int oldLevel, int level) {
        VIPLevelUpEvent event = API.get(EventModule.class).obtainFreeEvent(VIPLevelUpEvent.class);
        event.level = level;
        event.oldLevel = oldLevel;
        API.get(EventModule.class).fireEvent(event);
    }

}
