/*
 * Keeps items in insertion order without duplicates, pairing an Array with an ObjectSet so
 * membership checks use the set while order and indexing use the array. Capacity is not enforced
 * on add: the list can grow past it until trim drops the oldest items, while receive only takes
 * the newest maxCapacity items of its input. Listeners passed in are told of each item added or
 * removed.
 */
package com.dralevia.zombieoutpost.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

import java.util.Comparator;

import lombok.NonNull;

public class ChatMessageList<T> {
    private final ObjectSet<T> uniqueSet;
    private final Array<T> orderedArray;
    private final int maxCapacity;

    /**
     * Capacity must be positive; it also presizes both collections.
     */
    public ChatMessageList(int maxCapacity) {
        if (maxCapacity <= 0) {
            throw new IllegalArgumentException("Max capacity must be greater than zero.");
        }
        this.maxCapacity = maxCapacity;
        this.orderedArray = new Array<>(maxCapacity);
        this.uniqueSet = new ObjectSet<>(maxCapacity);
    }

    /**
     * Items already present, by equals and hashCode, are rejected and the list is left unchanged.
     */
    public boolean add(T item) {
        if (!uniqueSet.contains(item)) {
            orderedArray.add(item);
            uniqueSet.add(item);
            return true;
        }
        return false;
    }

    public boolean add(T item, IChangeListener<T> consumer) {
        if (!uniqueSet.contains(item)) {
            orderedArray.add(item);
            uniqueSet.add(item);
            consumer.process(item);
            return true;
        }
        return false;
    }

    /**
     * Drops the oldest items down to capacity, telling the listener of each one. For example,
     * capacity 3 and size 5 remove the first two items.
     */
    public void trim(IChangeListener<T> consumer) {
        int diff = orderedArray.size - maxCapacity;

        if (diff <= 0) return;

        for (int i = 0; i < diff; i++) {
            final T first = orderedArray.first();
            remove(first);
            consumer.process(first);
        }
    }

    /**
     * The set decides presence; the array removal then matches by equals, not identity.
     */
    public boolean remove(T item) {
        final boolean removed = uniqueSet.remove(item);
        if (removed) {
            orderedArray.removeValue(item, false);
        }
        return removed;
    }

    public void clear() {
        orderedArray.clear();
        uniqueSet.clear();
    }

    public boolean contains(T item) {
        return uniqueSet.contains(item);
    }

    public boolean isEmpty() {
        return orderedArray.isEmpty();
    }

    /**
     * Only the tail of other is read: size 10 with capacity 4 visits indices 6 to 9. Unlike add
     * with a listener, a null listener is allowed. No trim is done, so the list may exceed
     * capacity afterwards.
     */
    public boolean receive(@NonNull Array<T> other, IChangeListener<T> consumer) {
        final int size = other.size;
        final int diff = size - maxCapacity;

        boolean changed = false;

        for (int i = Math.max(0, diff); i < size; i++) {
            final T item = other.get(i);
            if (add(item)) {
                if (consumer != null) {
                    consumer.process(item);
                }
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Reorders only the array; membership in the set is unaffected.
     */
    public void sort(Comparator<T> comparator) {
        orderedArray.sort(comparator);
    }

    public int size() {
        return orderedArray.size;
    }

    /**
     * Returns the backing array itself, so changing it directly bypasses the duplicate set.
     */
    public Array<T> orderedItems() {
        return orderedArray;
    }

    public interface IChangeListener<T> {
        void process(T item);
    }
}
