/*
 * Has no fields or methods; the event type alone tells listeners what happened.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;

public class ReturnedAfterAWhileEvent extends Event {
}
