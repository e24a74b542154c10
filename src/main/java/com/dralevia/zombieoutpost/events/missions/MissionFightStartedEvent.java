/*
 * Announces the start of a mission fight together with its MissionMode. fire() stores the mode on
 * an event from the EventModule and fires it, and listeners read it through getMissionMode().
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.fight.MissionMode;

public class MissionFightStartedEvent extends Event {

    private MissionMode missionMode;

    public MissionMode getMissionMode() {
        return missionMode;
    }

    public static void fire(MissionMode missionMode){
        EventModule eventModule = API.get(EventModule.class);
        final MissionFightStartedEvent event = eventModule.obtainFreeEvent(MissionFightStartedEvent.class);
        event.missionMode = missionMode;
        eventModule.fireEvent(event);
    }
}
