/*
 * Event with no payload; receivers react to its type alone.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.engine.events.Event;

public class LFBackgroundSimulationFinishedEvent extends Event {
}
