package com.dralevia.engine.debug;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to provide a description of the cheat field
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CheatFieldDescription {
    /**
     * Text describing the annotated field. Runtime retention lets it be read through reflection.
     */
    String value();

}
