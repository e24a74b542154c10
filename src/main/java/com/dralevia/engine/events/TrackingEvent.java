/*
 * Runtime-retained class annotation naming an event type, such as "preloading" or "it_start", for
 * reflective lookup.
 */
package com.dralevia.engine.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TrackingEvent {
    String eventName();
}
