/*
 * Marker event carrying no fields; only its class matters.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.engine.events.Event;

public class LFEnemyReachedDestinationEvent extends Event {
}
