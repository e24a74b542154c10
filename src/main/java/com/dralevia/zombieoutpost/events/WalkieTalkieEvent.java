/*
 * Tracking event named walkie_talkie with no fields or fire helper.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "walkie_talkie")
public class WalkieTalkieEvent extends Event {
}
