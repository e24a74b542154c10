/*
 * Callback receiving a single boolean outcome through run, returning nothing.
 */
package com.dralevia.engine.utils;

public interface IBooleanCompletion {
	abstract void run (boolean result);
}
