/*
 * Event subclass with no fields or overrides of its own.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.events.Event;

public class AdStartWatchEvent extends Event {
}
