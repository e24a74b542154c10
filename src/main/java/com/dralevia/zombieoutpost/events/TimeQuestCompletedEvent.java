/*
 * Reports a completed routine task, mapping its name and its daily and weekly counts to the
 * tracking names task_type, daily_number and weekly_number. The fields are private and have no
 * accessors, so fire() is their only writer; it fills them on an event from the EventModule and
 * dispatches it.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "routine_task_completed")
public class TimeQuestCompletedEvent extends Event {

    @TrackingField(fieldName = "task_type")
    private String name;

    @TrackingField(fieldName = "daily_number")
    private int dailyNumber;

    @TrackingField(fieldName = "weekly_number")
    private int weeklyNumber;

    public static void fire(String name, int dailyNumber, int weeklyNumber) {
        TimeQuestCompletedEvent e = API.get(EventModule.class).obtainFreeEvent(TimeQuestCompletedEvent.class);
        e.name = name;
        e.dailyNumber = dailyNumber;
        e.weeklyNumber = weeklyNumber;

        API.get(EventModule.class).fireEvent(e);
    }
}
