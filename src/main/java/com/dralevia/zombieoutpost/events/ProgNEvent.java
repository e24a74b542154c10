/*
 * Turns level-ups into AppsFlier events named prog plus the level, but only for a fixed set of
 * levels; other levels are dropped before any event is obtained.
 */
package com.dralevia.zombieoutpost.events;

import com.badlogic.gdx.utils.IntSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

@AppsFlierEvent(eventName = "level_up")
public class ProgNEvent extends Event {

    /**
     * Shared by all instances and filled once when the class loads; adding a level here is enough
     * to start reporting it.
     */
    private static IntSet levelsAllowed = new IntSet();
    static {
        levelsAllowed.add(2);
        levelsAllowed.add(3);
        levelsAllowed.add(4);
        levelsAllowed.add(5);
        levelsAllowed.add(6);
        levelsAllowed.add(7);

        levelsAllowed.add(10);
        levelsAllowed.add(12);
        levelsAllowed.add(16);
        levelsAllowed.add(19);

        levelsAllowed.add(23);
        levelsAllowed.add(29);
        levelsAllowed.add(34);
        levelsAllowed.add(38);

        levelsAllowed.add(41);
        levelsAllowed.add(47);
        levelsAllowed.add(52);
        levelsAllowed.add(55);

        levelsAllowed.add(59);
    }

    private int globalLevel;

    public static void fireLevelUp(int number) {
        // Level 8 is not in the set, so it returns here; level 12 goes on.
        if(!levelsAllowed.contains(number)) return;
        ProgNEvent event = API.get(EventModule.class).obtainFreeEvent(ProgNEvent.class);
        event.globalLevel = number;

        API.get(EventModule.class).fireEvent(event);
    }

    @Override
    public String overrideEventName() {
        // Level 12 yields the name "prog12".
        return "prog"+globalLevel;
    }
}
