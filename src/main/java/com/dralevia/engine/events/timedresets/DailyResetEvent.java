/*
 * Declares an event type carrying no data, marking the daily reset.
 */
package com.dralevia.engine.events.timedresets;

import com.dralevia.engine.events.Event;

public class DailyResetEvent extends Event {
}
