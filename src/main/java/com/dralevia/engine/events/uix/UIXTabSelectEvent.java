/*
 * Declares a data-free event type for a tab selection in the uix package.
 */
package com.dralevia.engine.events.uix;

import com.dralevia.engine.events.Event;

public class UIXTabSelectEvent extends Event {
}
