/*
 * Tracking-annotated event named on_pause that declares no fields of its own.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "on_pause")
public class GamePauseEvent extends Event {
}
