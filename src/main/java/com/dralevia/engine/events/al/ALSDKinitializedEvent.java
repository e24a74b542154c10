package com.dralevia.engine.events.al;

import com.dralevia.engine.events.Event;

/**
 * Notifies that ALSDK has been initialized
 */
public class ALSDKinitializedEvent extends Event {
}
