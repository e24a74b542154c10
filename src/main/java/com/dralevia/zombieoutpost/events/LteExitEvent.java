/*
 * Marker event with no payload; listeners react only to its type.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;

public class LteExitEvent extends Event {
}
