package com.dralevia.engine.events.net;

import com.dralevia.engine.events.Event;

/**
 * Marker event with no fields; only its class carries meaning.
 */
public class NetworkConnectionRestoredEvent extends Event {
}
