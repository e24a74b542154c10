/*
 * Tracking-annotated event named first_open that has no fields of its own.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "first_open")
public class FirstOpenEvent extends Event {
}
