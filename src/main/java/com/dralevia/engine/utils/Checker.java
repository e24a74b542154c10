package com.dralevia.engine.utils;

/**
 * A parameterless boolean predicate, usable as a lambda.
 */
public interface Checker {
	/**
	 * Method to be implemented to perform a simple boolean check with no parameters.
	 * @return result of the check
	 */
	boolean check ();
}
