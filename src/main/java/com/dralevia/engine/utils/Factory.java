/*
 * Produces a T from create(), taking no arguments; usable as a lambda.
 */
package com.dralevia.engine.utils;

@FunctionalInterface
public interface Factory<T> {
    T create();
}
