/*
 * Reports a quest tap as the quest_tap tracking event, with the quest's name, number and type.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

@AppsFlierEvent(eventName = "quest_tap")
public class QuestTapEvent extends Event {

    @AppsflierTrackingField(fieldName = "quest_name") private String name;
    @AppsflierTrackingField(fieldName = "quest_number") private int number;
    @AppsflierTrackingField(fieldName = "quest_type") private String type;

    /**
     * Parameters come as number, name, type, unlike the field order, and swapping the two strings
     * still compiles. The private fields have no setters, so this is the only way to fill them.
     */
    static public void fire(int number, String name, String type) {
        QuestTapEvent questTapEvent = API.get(EventModule.class).obtainFreeEvent(QuestTapEvent.class);
        questTapEvent.number = number;
        questTapEvent.name = name;
        questTapEvent.type = type;

        API.get(EventModule.class).fireEvent(questTapEvent);
    }

}
