/*
 * Declares an event type carrying no data, marking the weekly reset.
 */
package com.dralevia.engine.events.timedresets;

import com.dralevia.engine.events.Event;

public class WeeklyResetEvent extends Event {
}
