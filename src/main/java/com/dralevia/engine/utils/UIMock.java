/*
 * A method-level marker annotation with no members, kept at runtime so reflection can detect it.
 */
package com.dralevia.engine.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface UIMock {
}
