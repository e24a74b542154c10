/*
 * Payload-free event signalling that tactical items were added; listeners get only the event type.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.events.Event;

public class TacticalsAddedEvent extends Event {
}
