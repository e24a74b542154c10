/*
 * Event carrying a win or lose result. quickFire converts an int flag into the enum, sets it on an
 * instance obtained from the event module, and dispatches it.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ArenaFightEvent extends Event {

    /**
     * LOSE is declared first, so its ordinal is 0 and WIN's is 1.
     */
    public enum ArenaFightResult {LOSE, WIN}

    private ArenaFightResult arenaFightResult;

    public ArenaFightResult getArenaFightResult() {
        return arenaFightResult;
    }

    public void setArenaFightResult(ArenaFightResult arenaFightResult) {
        this.arenaFightResult = arenaFightResult;
    }

    /**
     *
     * @param win 1 if the player won, any other value is a loss
     */
    public static void quickFire(int win) {
        EventModule events = API.get(EventModule.class);
        ArenaFightEvent arenaFightEvent = events.obtainFreeEvent(ArenaFightEvent.class);
        // Only exactly 1 maps to WIN. Values such as 0, 2 or -1 all become LOSE.
        arenaFightEvent.setArenaFightResult(win == 1 ? ArenaFightResult.WIN : ArenaFightResult.LOSE);
        events.fireEvent(arenaFightEvent);
    }
}
