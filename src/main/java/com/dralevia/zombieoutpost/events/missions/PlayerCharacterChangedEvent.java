/*
 * No fields or methods here; listeners react to the event type.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.events.Event;

public class PlayerCharacterChangedEvent extends Event {

}
