/*
 * Event carrying a global stage number.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ASMStageChangeAnimCompleteEvent extends Event {
    int globalStage;

    public int getGlobalStage () {
        return globalStage;
    }

    public void setGlobalStage (int globalStage) {
        this.globalStage = globalStage;
    }

    /**
     * The stage is set through the public setter on an instance from obtainFreeEvent, and only
     * then is the event fired.
     */
    public static void fire(int globalStage) {
        ASMStageChangeAnimCompleteEvent event = API.get(EventModule.class).obtainFreeEvent(ASMStageChangeAnimCompleteEvent.class);
        event.setGlobalStage(globalStage);
        API.get(EventModule.class).fireEvent(event);
    }

}
