/*
 * Event class with no payload, signalling that a subscription state was resolved.
 */
package com.dralevia.zombieoutpost.events.sub;

import com.dralevia.engine.events.Event;

public class SubscriptionStateResolvedEvent extends Event {
}
