/*
 * Has no fields, so the event type is all it conveys.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.events.Event;

public class ShovelHandleUpgradedEvent extends Event {
}
