package com.dralevia.engine.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * Using this we can add specific fields to AppsFlyer events.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AppsflierTrackingField {
    /**
     * Key for this field's value in the AppsFlyer payload; runtime retention lets it be read by
     * reflection.
     */
    String fieldName();
}
