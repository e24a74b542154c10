package com.dralevia.engine.utils;

/**
 * Represents a function that accepts one argument and produces a result.
 *
 * <p>
 * The Function interface is a functional interface that represents a function that accepts one argument and produces a result.
 * It has a single abstract method apply() that takes an argument of type T and returns a result of type R.
 *
 * <p>
 * The Function interface is used to define lambda expressions that accept one argument and return a result.
 * It is commonly used in functional programming to define functions as first-class citizens.
 */
@FunctionalInterface
public interface Function<T, R> {

    /**
     * Applies this function to the given argument.
     *
     * @param input the input argument
     * @return the function result
     */
    R apply(T input);
}
