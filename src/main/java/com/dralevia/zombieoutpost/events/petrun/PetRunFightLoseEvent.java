/*
 * Event with no fields; its class alone is what listeners receive.
 */
package com.dralevia.zombieoutpost.events.petrun;

import com.dralevia.engine.events.Event;

public class PetRunFightLoseEvent extends Event {
}
