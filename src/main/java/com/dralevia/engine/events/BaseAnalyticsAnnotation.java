/*
 * Type-level annotation carrying an event name, kept at runtime so it can be read by reflection.
 */
package com.dralevia.engine.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BaseAnalyticsAnnotation {
    String eventName();
}
