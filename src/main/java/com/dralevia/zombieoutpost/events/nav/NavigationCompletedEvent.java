/*
 * Reports the navigation state reached when a navigation finishes. quickFire fills a pooled event
 * with that state and dispatches it, and listeners read the state back through getState.
 */
package com.dralevia.zombieoutpost.events.nav;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.game.Navigation.NavigationState;

public class NavigationCompletedEvent extends Event {

    private NavigationState state;

    public NavigationState getState() {
        return state;
    }

    public static void quickFire(NavigationState state) {
        NavigationCompletedEvent event = API.get(EventModule.class).obtainFreeEvent(NavigationCompletedEvent.class);

        event.state = state;

        API.get(EventModule.class).fireEvent(event);
    }
}
