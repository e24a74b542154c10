package com.dralevia.engine.scheduler;

import com.dralevia.engine.events.Event;

/**
 * An event that informs listeners that the scheduler calendar has been updated
 */
public class CalendarUpdatedEvent extends Event {
}
