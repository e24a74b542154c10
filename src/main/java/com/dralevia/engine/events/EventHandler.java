/*
 * Runtime annotation for handler methods that gives a priority, NORMAL by default, and an
 * EventFilter class. Its default filter, DEFAULT, accepts every event.
 */
package com.dralevia.engine.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {

	EventPriority priority () default EventPriority.NORMAL;
	Class<? extends EventFilter> filter() default DEFAULT.class;

	final class DEFAULT implements EventFilter<Event> {
		@Override
		public boolean shouldExecute (Event event) {
			return true;
		}
	}
}
