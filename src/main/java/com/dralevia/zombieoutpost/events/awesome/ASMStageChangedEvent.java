/*
 * Tells listeners the stage moved and carries both the new and the previous stage. fire takes
 * stageAfter first and stageBefore second, so swapping the arguments reverses the reported
 * direction.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ASMStageChangedEvent extends Event {

    private int stageAfter;
    private int stageBefore;

    public int getStageAfter() {
        return stageAfter;
    }

    public int getStageBefore() {
        return stageBefore;
    }

    public static void fire(int stageAfter, int stageBefore) {
        EventModule eventModule = API.get(EventModule.class);
        ASMStageChangedEvent event = eventModule.obtainFreeEvent(ASMStageChangedEvent.class);
        event.stageAfter = stageAfter;
        event.stageBefore = stageBefore;
        eventModule.fireEvent(event);
    }

}
