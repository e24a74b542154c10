/*
 * Event with public fields for a timer key and a seconds-past-due count.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.events.Event;

public class TimerFinishedEvent extends Event {

    public String key;
    public long secondsPastDue;
}
