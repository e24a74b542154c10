/*
 * A marker type with no fields, so listeners react to its class alone.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;

public class ZombieHuntFightLoseEvent extends Event {
}
