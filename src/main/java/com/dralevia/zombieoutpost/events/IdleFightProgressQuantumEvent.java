/*
 * An empty event with the tracking name if_level_achieved and no fields to send.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.Event;

@AppsFlierEvent(eventName = "if_level_achieved")
public class IdleFightProgressQuantumEvent extends Event {
}
