/*
 * Carries one Subscription through the event module. fire obtains an instance via obtainFreeEvent,
 * sets the subscription, then dispatches it. No setter is declared, so fire alone fills the field.
 */
package com.dralevia.zombieoutpost.data.subs;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.game.Subscription;

public class SubscriptionPurchasedEvent extends Event {

    private Subscription subscription;

    public Subscription getSubscription() {
        return subscription;
    }

    public static void fire(Subscription subscription) {
        EventModule eventModule = API.get(EventModule.class);
        SubscriptionPurchasedEvent event = eventModule.obtainFreeEvent(SubscriptionPurchasedEvent.class);
        event.subscription = subscription;
        eventModule.fireEvent(event);
    }
}
