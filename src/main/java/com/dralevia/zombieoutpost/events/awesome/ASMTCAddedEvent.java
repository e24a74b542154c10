/*
 * Passes an added amount to listeners as a BigNumber difference.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class ASMTCAddedEvent extends Event {

    /**
     * Created along with the event. fire writes the passed value into it with set instead of
     * storing the caller's reference.
     */
    private BigNumber diff = new BigNumber();

    public BigNumber getDiff() {
        return diff;
    }

    public static void fire(BigNumber diff) {
        EventModule eventModule = API.get(EventModule.class);
        ASMTCAddedEvent event = eventModule.obtainFreeEvent(ASMTCAddedEvent.class);
        event.diff.set(diff);
        eventModule.fireEvent(event);
    }

}
