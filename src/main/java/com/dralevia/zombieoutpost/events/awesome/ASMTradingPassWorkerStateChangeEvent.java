/*
 * Has no fields; listeners react to the event type alone.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.events.Event;

public class ASMTradingPassWorkerStateChangeEvent extends Event {
}
