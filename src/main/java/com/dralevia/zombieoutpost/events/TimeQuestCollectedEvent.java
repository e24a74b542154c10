/*
 * Reports a collected routine task, mapping its name and its daily and weekly points to the
 * tracking names task_type, daily_point and weekly_point. The fields are private and have no
 * getters, so fire() is their only writer; it fills them on an event from the EventModule and
 * dispatches it.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "routine_task_collected")
public class TimeQuestCollectedEvent extends Event {

    @TrackingField(fieldName = "task_type")
    private String name;

    @TrackingField(fieldName = "daily_point")
    private int dailyPoint;

    @TrackingField(fieldName = "weekly_point")
    private int weeklyPoint;

    public static void fire(String name, int dailyPoint, int weeklyPoint) {
        TimeQuestCollectedEvent e = API.get(EventModule.class).obtainFreeEvent(TimeQuestCollectedEvent.class);
        e.name = name;
        e.dailyPoint = dailyPoint;
        e.weeklyPoint = weeklyPoint;

        API.get(EventModule.class).fireEvent(e);
    }
}
