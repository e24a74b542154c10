/*
 * Called by API.register(Class) when that class is already registered.
 */
package com.dralevia.engine.api;

public interface ReloadableEventListener {
	void notifyReload();
}
