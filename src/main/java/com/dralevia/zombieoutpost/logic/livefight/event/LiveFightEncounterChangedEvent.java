/*
 * Event without fields; listeners respond to its type only.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.engine.events.Event;

public class LiveFightEncounterChangedEvent extends Event {
}
