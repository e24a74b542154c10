package com.dralevia.engine.utils;

/**
 * Represents a supplier of int-valued results.
 *
 * <p>
 * The IntSupplier interface is a functional interface that represents a supplier of int-valued results.
 * It has a single abstract method getAsInt() that returns an int value.
 *
 * <p>
 * The IntSupplier interface is used to define lambda expressions that produce int-valued results.
 * It is commonly used in functional programming to define suppliers of primitive types.
 */
@FunctionalInterface
public interface IntSupplier {

    /**
     * Gets a result.
     *
     * @return an int value
     */
    int getAsInt();
}
