/*
 * Passes a task name to listeners through the Lombok getter. fire() looks up the EventModule once
 * and uses that single reference both to obtain the event and to fire it.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

import lombok.Getter;

public class TimeQuestUpdateEvent extends Event {

    @Getter
    private String name;

    public static void fire(String name) {
        EventModule event = API.get(EventModule.class);
        TimeQuestUpdateEvent e = event.obtainFreeEvent(TimeQuestUpdateEvent.class);
        e.name = name;
        event.fireEvent(e);
    }
}
