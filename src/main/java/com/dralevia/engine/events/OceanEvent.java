/*
 * Runtime-retained class annotation that gives an event type a name readable by reflection.
 */
package com.dralevia.engine.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OceanEvent {
    String eventName();
}
