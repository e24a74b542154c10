/*
 * Subclass of the fight event that reuses its result field but is dispatched as its own event
 * type.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;

public class ArenaFightOverEvent extends ArenaFightEvent {

    /**
     * Static methods are hidden, not overridden: this quickFire sends the subclass, while
     * ArenaFightEvent.quickFire still sends the parent type. The win rule is the same, with only 1
     * mapping to WIN.
     */
    public static void quickFire(int win) {
        EventModule events = API.get(EventModule.class);
        ArenaFightOverEvent arenaFightEvent = events.obtainFreeEvent(ArenaFightOverEvent.class);
        arenaFightEvent.setArenaFightResult(win == 1 ? ArenaFightResult.WIN : ArenaFightResult.LOSE);
        events.fireEvent(arenaFightEvent);
    }
}
