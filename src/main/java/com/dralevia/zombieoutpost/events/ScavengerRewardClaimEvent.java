/*
 * Event type with no fields, tagged for Firebase as scavenger_rv_finish.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.FirebaseEvent;

@FirebaseEvent(eventName = "scavenger_rv_finish")
public class ScavengerRewardClaimEvent extends Event {
}
