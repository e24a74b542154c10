/*
 * Declares an event type carrying no data, marking the nine a.m. reset.
 */
package com.dralevia.engine.events.timedresets;

import com.dralevia.engine.events.Event;

public class NineAMResetEvent extends Event {
}
