/*
 * Passes a sandwich offer state to listeners, who read it through getState; the enum lists the
 * three states Activated, Started and Completed, and fire sets the chosen one before dispatch.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class SandwichOfferStateEvent extends Event {

    private State state;

    public State getState() {
        return state;
    }

    public static void fire(State state) {
        SandwichOfferStateEvent sandwichOfferStateEvent = API.get(EventModule.class).obtainFreeEvent(SandwichOfferStateEvent.class);
        sandwichOfferStateEvent.state = state;
        API.get(EventModule.class).fireEvent(sandwichOfferStateEvent);
    }

    public enum State {
        Activated,
        Started,
        Completed
    }

}
