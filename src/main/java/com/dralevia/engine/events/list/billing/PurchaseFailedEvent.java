/*
 * Marker event with no fields; only its class carries meaning.
 */
package com.dralevia.engine.events.list.billing;

import com.dralevia.engine.events.Event;

public class PurchaseFailedEvent extends Event {
}
