/*
 * Event subclass that declares no fields or methods.
 */
package com.dralevia.engine.events.engine;

import com.dralevia.engine.events.Event;

public class SplashReadyEvent extends Event {
}
