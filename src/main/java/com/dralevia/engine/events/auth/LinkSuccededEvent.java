/*
 * Event subclass with no fields or overrides of its own.
 */
package com.dralevia.engine.events.auth;

import com.dralevia.engine.events.Event;

public class LinkSuccededEvent extends Event {
}
