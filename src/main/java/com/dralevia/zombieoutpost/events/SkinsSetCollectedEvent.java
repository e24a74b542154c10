/*
 * Reports a collected skin set to both trackers under skins_set_collected, sending the set name as
 * set_id. The module is fetched once and used both to obtain and to fire the event.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "skins_set_collected")
@TrackingEvent(eventName = "skins_set_collected")
public class SkinsSetCollectedEvent extends Event{

    @AppsflierTrackingField(fieldName = "set_id")
    @TrackingField(fieldName = "set_id")
    private String setName;

    public static void fire (String setName) {
        EventModule eventModule = API.get(EventModule.class);
        SkinsSetCollectedEvent skinsSetCollectedEvent = eventModule.obtainFreeEvent(SkinsSetCollectedEvent.class);
        skinsSetCollectedEvent.setName = setName;
        eventModule.fireEvent(skinsSetCollectedEvent);
    }

}
