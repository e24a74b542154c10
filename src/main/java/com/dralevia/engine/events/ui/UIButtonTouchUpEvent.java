/*
 * Declares a data-free event type for a UI button touch being released.
 */
package com.dralevia.engine.events.ui;

import com.dralevia.engine.events.Event;

public class UIButtonTouchUpEvent extends Event {
}
