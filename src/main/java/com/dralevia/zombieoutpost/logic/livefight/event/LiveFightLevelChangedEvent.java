/*
 * Payload-free event; receivers act on its type.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.engine.events.Event;

public class LiveFightLevelChangedEvent extends Event {
}
