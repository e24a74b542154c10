/*
 * Event type with no fields; subscribers can react only to its type.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.events.Event;

public class BlueprintsUpdatedEvent extends Event {
}
