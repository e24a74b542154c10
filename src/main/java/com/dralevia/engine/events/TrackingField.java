/*
 * Runtime-retained field annotation giving an event field its key name, e.g. "goal" for placement.
 */
package com.dralevia.engine.events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TrackingField {
    String fieldName();
}
