/*
 * Binds one listener to one event class for EventModule, together with its priority, an optional
 * filter and the runner that invokes it. Three flags, firing, disabled and firedThisIteration, are
 * exposed through setters for tracking state during a dispatch pass, and reset clears all three
 * together. The constructors are package-private, so only code in this package creates entries.
 */
package com.dralevia.engine.events;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

public class RegisteredListener<T extends Event> {
    private final Class<T> event;
    private final EventModule.EventRunner eventRunner;
    private final EventListener eventListener;
    private final EventPriority eventPriority;
    private boolean firing;
    private boolean disabled;
    private boolean firedThisIteration;
    private EventFilter<T> filter;

    public Class<T> getEvent() {
        return event;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public EventPriority getEventPriority() {
        return eventPriority;
    }

    public EventFilter<T> getFilter() {
        return filter;
    }

    public boolean isFiring() {
        return firing;
    }

    public void setFiring(boolean firing) {
        this.firing = firing;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isFiredThisIteration() {
        return firedThisIteration;
    }

    public void setFiredThisIteration(boolean firedThisIteration) {
        this.firedThisIteration = firedThisIteration;
    }

    /**
     * Takes a ready filter as given; a raw EventFilter is accepted and stored with an unchecked
     * assignment.
     */
    RegisteredListener(Class<T> event, EventModule.EventRunner eventRunner, EventListener eventListener, EventPriority eventPriority, EventFilter filter) {
        this.event = event;
        this.eventRunner = eventRunner;
        this.eventListener = eventListener;
        this.eventPriority = eventPriority;
        this.filter = filter;
    }

    /**
     * Builds the filter reflectively through libGDX ClassReflection, which needs an accessible
     * no-argument constructor; a ReflectionException is rethrown as an unchecked
     * GdxRuntimeException.
     */
    RegisteredListener(Class<T> event, EventModule.EventRunner eventRunner, EventListener eventListener, EventPriority eventPriority, Class<? extends EventFilter> filterClass) {
        this.event = event;
        this.eventRunner = eventRunner;
        this.eventListener = eventListener;
        this.eventPriority = eventPriority;

        try {
            this.filter = (EventFilter<T>) ClassReflection.newInstance(filterClass);
        } catch (ReflectionException e) {
            throw new GdxRuntimeException(e);
        }
    }

    /**
     * The runner, not this class, performs the call to the listener.
     */
    public void callEvent(Event event) {
        eventRunner.runEvent(eventListener, event);
    }

    public void reset() {
        this.firing = false;
        this.disabled = false;
        this.firedThisIteration = false;
    }
}
