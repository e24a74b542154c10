/*
 * Adds no fields or methods to Event, so only its type identifies it.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;

public class WorkerBoxClickedEvent extends Event {
}
