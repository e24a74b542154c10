/*
 * Event carrying one public key string that code sets and reads directly.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.events.Event;

public class TimerUpdatedEvent extends Event {

    public String key;
}
