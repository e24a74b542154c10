package com.dralevia.engine.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an event class to be sent to AppsFlyer under the given event name,
 * together with its {@link AppsflierTrackingField} fields.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AppsFlierEvent {
    /**
     * Name sent to AppsFlyer; a non-null overrideEventName() result replaces it.
     */
    String eventName();
}
