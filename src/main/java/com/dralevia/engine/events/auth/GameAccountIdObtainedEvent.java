/*
 * Event carrying one account id string. The static fire method obtains an instance from
 * EventModule, stores the id on it and fires it there, and listeners read the id through
 * getGameAccountId.
 */
package com.dralevia.engine.events.auth;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class GameAccountIdObtainedEvent extends Event {

    private String gameAccountId;

    public String getGameAccountId() {
        return gameAccountId;
    }

    public static void fire(String gameAccountId) {

        GameAccountIdObtainedEvent instance = API.get(EventModule.class).obtainFreeEvent(GameAccountIdObtainedEvent.class);
        // The id is stored exactly as given, null included.
        instance.gameAccountId = gameAccountId;
        API.get(EventModule.class).fireEvent(instance);
    }

}
