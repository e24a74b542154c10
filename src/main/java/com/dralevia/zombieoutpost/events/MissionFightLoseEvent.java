package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;

/**
 * Marker event with no payload; listeners react only to its type.
 */
public class MissionFightLoseEvent extends Event {
}
