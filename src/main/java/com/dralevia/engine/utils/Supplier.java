/*
 * Declares a no-argument producer of a T, usable as a lambda target.
 */
package com.dralevia.engine.utils;

@FunctionalInterface
public interface Supplier<T> {
    T get();
}
