/*
 * Lets a module stay registered across an API reload, receiving notifyDispose instead of dispose.
 */
package com.dralevia.engine.api;

public interface Reloadable {
	void notifyDispose ();
}
