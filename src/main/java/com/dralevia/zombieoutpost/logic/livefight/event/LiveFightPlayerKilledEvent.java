/*
 * Fieldless event; listeners act on its class alone.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.engine.events.Event;

public class LiveFightPlayerKilledEvent extends Event {
}
