/*
 * Reports a player level-up: fireLevelUp fills and fires a level_up event, then chains into
 * ProgNEvent and LevelAchievedEvent, so one call produces three events in that order.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.FirebaseEvent;
import com.dralevia.engine.events.FirebaseEventField;
import com.dralevia.engine.events.TrackingEvent;

@FirebaseEvent(eventName = "level_up")
@TrackingEvent(eventName = "level_up")
public class LevelUpEvent extends Event {

    /**
     * Set by fireLevelUp but carries no field annotation, unlike levelNumber.
     */
    String levelName;

    @FirebaseEventField(fieldName = "level")
    int levelNumber;

    public static void fireLevelUp(int level, int levelNumberZB, String levelName) {
        LevelUpEvent levelUpEvent = API.get(EventModule.class).obtainFreeEvent(LevelUpEvent.class);
        levelUpEvent.levelNumber = level;
        levelUpEvent.levelName = levelName;
        API.get(EventModule.class).fireEvent(levelUpEvent);

        // ProgNEvent gets levelNumberZB exactly as passed.
        ProgNEvent.fireLevelUp(levelNumberZB);

        // Passes levelNumberZB plus one; with levelNumberZB 4 the fired level is 5.
        LevelAchievedEvent.fire(levelNumberZB + 1);
    }
}
