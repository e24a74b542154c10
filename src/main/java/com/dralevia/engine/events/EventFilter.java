package com.dralevia.engine.events;

/**
 * Decides whether a handler should be executed for a given event.
 *
 * @param <T> the type of event
 */
public interface EventFilter<T extends Event> {
	/**
	 * Return false to skip the handler for this event.
	 */
	boolean shouldExecute(T event);
}
