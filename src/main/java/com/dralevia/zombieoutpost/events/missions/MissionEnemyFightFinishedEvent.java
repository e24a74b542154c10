/*
 * Reports a mission enemy fight result as an ArenaFightEvent.ArenaFightResult. quickFire() maps an
 * int flag to that result and fires the event, and listeners read it with getResult().
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.ArenaFightEvent;

public class MissionEnemyFightFinishedEvent extends Event {


    private ArenaFightEvent.ArenaFightResult result;

    public ArenaFightEvent.ArenaFightResult getResult() {
        return result;
    }

    public void setResult(ArenaFightEvent.ArenaFightResult result) {
        this.result = result;
    }

    public static void quickFire(int won) {
        final MissionEnemyFightFinishedEvent event = API.get(EventModule.class).obtainFreeEvent(MissionEnemyFightFinishedEvent.class);
        // Only exactly 1 counts as a win; 0, 2 and -1 all become LOSE.
        event.setResult(won == 1 ? ArenaFightEvent.ArenaFightResult.WIN : ArenaFightEvent.ArenaFightResult.LOSE);
        API.get(EventModule.class).fireEvent(event);
    }

}
