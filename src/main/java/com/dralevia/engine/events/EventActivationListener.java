/*
 * Marker subtype of EventListener with no methods of its own.
 */
package com.dralevia.engine.events;

public interface EventActivationListener extends EventListener {
}
