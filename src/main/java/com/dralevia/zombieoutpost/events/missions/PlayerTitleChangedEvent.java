/*
 * Holds no payload, so subscribers act only on its type.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.events.Event;

public class PlayerTitleChangedEvent extends Event {

}
