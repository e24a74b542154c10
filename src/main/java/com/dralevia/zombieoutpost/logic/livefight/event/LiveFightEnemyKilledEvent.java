/*
 * Carries the fighter that was killed. The static fire method obtains an instance from the event
 * module, sets the fighter through its setter and fires it.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;

public class LiveFightEnemyKilledEvent extends Event {
    private LiveFighter liveFighter;

    public LiveFighter getLiveFighter() {
        return liveFighter;
    }

    public void setLiveFighter(LiveFighter liveFighter) {
        this.liveFighter = liveFighter;
    }

    public static void fire(LiveFighter liveFighter) {

        EventModule eventModule = API.get(EventModule.class);
        LiveFightEnemyKilledEvent event = eventModule.obtainFreeEvent(LiveFightEnemyKilledEvent.class);
        // The reference is stored as given, null included.
        event.setLiveFighter(liveFighter);

        eventModule.fireEvent(event);
    }
}
