/*
 * An empty Event subclass; firing it passes no payload, only its type.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;

public class EndlessGraveyardSweepEvent extends Event{
}
