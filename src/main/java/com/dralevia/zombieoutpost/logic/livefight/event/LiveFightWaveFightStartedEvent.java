/*
 * No-payload marker event; its firing is the whole message.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.engine.events.Event;

public class LiveFightWaveFightStartedEvent extends Event {
}
