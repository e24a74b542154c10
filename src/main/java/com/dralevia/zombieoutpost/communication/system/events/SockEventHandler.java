/*
 * Marks a listener method as a handler for socket system events. SockCommSystem.register picks out
 * annotated public methods, which must take exactly one ISockCommEvent.
 */
package com.dralevia.zombieoutpost.communication.system.events;

import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventFilter;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SockEventHandler {
    EventPriority priority() default EventPriority.NORMAL;

    Class<? extends EventFilter> filter() default EventHandler.DEFAULT.class;

    /**
     * Default event filter class
     */
    final class DEFAULT implements EventFilter<Event> {

        @Override
        public boolean shouldExecute(Event event) {
            return true;
        }
    }
}
