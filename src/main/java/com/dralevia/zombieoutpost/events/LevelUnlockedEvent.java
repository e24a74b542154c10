/*
 * An empty event with the tracking name level_unlocked and no fields.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "level_unlocked")
public class LevelUnlockedEvent extends Event {

}
