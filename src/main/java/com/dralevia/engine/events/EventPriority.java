/*
 * Each constant carries an int from 0 to 4 in declaration order, so priorities compare by
 * getPriority().
 */
package com.dralevia.engine.events;

/**
 * Order in which the listeners of one event run: a higher priority value runs first.
 */
public enum EventPriority {
    LOWEST(0),
    LOW(1),
    NORMAL(2),
    HIGH(3),
    HIGHEST(4);

    private final int priority;

    EventPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
