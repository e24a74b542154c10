/*
 * Marker event tracked as timer; it carries no fields of its own.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.Event;

@AppsFlierEvent(eventName = "timer")
public class TimerEvent extends Event {
}
