/*
 * Data-free event; its firing is the whole message.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.engine.events.Event;

public class LiveFightAfkClaimedEvent extends Event {
}
