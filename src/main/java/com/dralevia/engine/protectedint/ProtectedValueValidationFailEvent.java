package com.dralevia.engine.protectedint;

import com.dralevia.engine.events.Event;

/**
 * Event fired when the protected value fails validation
 */
public class ProtectedValueValidationFailEvent extends Event {
}
