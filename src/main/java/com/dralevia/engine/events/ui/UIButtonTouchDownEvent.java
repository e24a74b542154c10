/*
 * Declares a data-free event type for a UI button being touched down.
 */
package com.dralevia.engine.events.ui;

import com.dralevia.engine.events.Event;

public class UIButtonTouchDownEvent extends Event {
}
