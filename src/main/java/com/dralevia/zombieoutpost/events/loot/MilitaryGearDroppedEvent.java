/*
 * Data-free Event subclass; listeners react only to its type.
 */
package com.dralevia.zombieoutpost.events.loot;

import com.dralevia.engine.events.Event;

public class MilitaryGearDroppedEvent extends Event {
}
