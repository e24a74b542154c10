/*
 * Declares an event type carrying no data, marking the monthly reset.
 */
package com.dralevia.engine.events.timedresets;

import com.dralevia.engine.events.Event;

public class MonthlyResetEvent extends Event {
}
