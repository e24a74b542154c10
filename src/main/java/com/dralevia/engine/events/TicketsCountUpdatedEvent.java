/*
 * Marker event with no fields; listeners react to its class alone.
 */
package com.dralevia.engine.events;

public class TicketsCountUpdatedEvent extends Event {
}
