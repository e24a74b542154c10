/*
 * Event with no payload marking that subscription data was fetched; quickFire dispatches it
 * through the engine's EventModule.
 */
package com.dralevia.zombieoutpost.events.sub;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class SubscriptionDataFetchedEvent extends Event {

    public static void quickFire() {
        API.get(EventModule.class).quickFire(SubscriptionDataFetchedEvent.class);
    }
}
