/*
 * Event class with no payload, signalling that herbs were added.
 */
package com.dralevia.zombieoutpost.events.trade.herbs;

import com.dralevia.engine.events.Event;

public class HerbsAddedEvent extends Event {
}
