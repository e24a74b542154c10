/*
 * Carries a mission level transition as two floats, previous and new; fire sets both through the
 * setters and fires the event.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class MissionLevelChangeEvent extends Event {

    /**
     * Levels are floats here, unlike the int levels of the other mission level events, so
     * fractional values pass through unrounded.
     */
    private float prevLevel;
    private float level;

    public float getPrevLevel() {
        return prevLevel;
    }

    public void setPrevLevel(float prevLevel) {
        this.prevLevel = prevLevel;
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    /**
     * Values are stored as given, with no check that level differs from or exceeds previousLevel.
     */
    public static void fire(float previousLevel, float level) {
        MissionLevelChangeEvent event = API.get(EventModule.class).obtainFreeEvent(MissionLevelChangeEvent.class);
        event.setPrevLevel(previousLevel);
        event.setLevel(level);

        API.get(EventModule.class).fireEvent(event);
    }
}
