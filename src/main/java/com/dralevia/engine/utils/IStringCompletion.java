/*
 * Callback receiving a single String outcome through run, returning nothing.
 */
package com.dralevia.engine.utils;

public interface IStringCompletion {
	abstract void run (String result);
}
