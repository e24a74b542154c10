package com.dralevia.engine.events;

/**
 * a marker interface to describe things that listen to events
 */
public interface EventListener {
}
