/*
 * A signal with no fields; it names no pet and no count.
 */
package com.dralevia.zombieoutpost.events.missions.pets;

import com.dralevia.engine.events.Event;

public class PetsAddedEvent extends Event {
}
