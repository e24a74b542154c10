/*
 * Marker event with no fields; only its class carries meaning.
 */
package com.dralevia.engine.events.payloads.lifecycle;

import com.dralevia.engine.events.Event;

public class ResizeEvent extends Event {
}
