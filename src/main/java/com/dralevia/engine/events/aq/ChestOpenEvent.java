/*
 * Reports a chest opening to AppsFlyer as chest, sending the chest type as chest_type. fire stores
 * both type and count before firing through EventModule. count carries no tracking annotation, so
 * it is not mapped to an AppsFlyer parameter, but listeners can still read it through getCount.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

@AppsFlierEvent(eventName = "chest")
public class ChestOpenEvent extends Event {

    @AppsflierTrackingField(fieldName = "chest_type")
    private String type;

    private int count;

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public static void fire(String type, int count) {
        EventModule eventModule = API.get(EventModule.class);
        ChestOpenEvent chestOpenEvent = eventModule.obtainFreeEvent(ChestOpenEvent.class);
        chestOpenEvent.type = type;
        chestOpenEvent.count = count;
        eventModule.fireEvent(chestOpenEvent);
    }
}
