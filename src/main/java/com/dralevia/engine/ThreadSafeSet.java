/*
 * Wraps an ObjectSet so that every operation holds a private lock. snapshot returns a copy, so
 * callers can iterate it without holding the lock.
 */
package com.dralevia.engine;

import com.badlogic.gdx.utils.ObjectSet;

public class ThreadSafeSet<E> {
    private final ObjectSet<E> set = new ObjectSet<>();
    private final Object lock = new Object();

    public boolean add(E e) {
        synchronized (lock) {
            return set.add(e);
        }
    }

    public boolean remove(E e) {
        synchronized (lock) {
            return set.remove(e);
        }
    }

    public void clear() {
        synchronized (lock) {
            set.clear();
        }
    }

    public ObjectSet<E> snapshot() {
        synchronized (lock) {
            return new ObjectSet<>(set);
        }
    }
}
