/*
 * Declares a data-free event type for a button click in the uix package.
 */
package com.dralevia.engine.events.uix;

import com.dralevia.engine.events.Event;

public class UIXButtonClickEvent extends Event {
}
