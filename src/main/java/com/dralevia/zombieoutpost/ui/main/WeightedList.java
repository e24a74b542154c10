/*
 * Keeps elements sorted by weight, highest first, each wrapped in a pooled WeightedElement. add
 * finds the insertion point with a linear scan, remove returns the wrapper to the pool, and
 * iteration yields the bare elements in weight order. Lookups compare elements with equals, one by
 * one.
 */
package com.dralevia.zombieoutpost.ui.main;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class WeightedList<T> implements Iterable<T> {

    private final Array<WeightedElement<T>> elements = new Array<>();

    public WeightedList() {
    }

    public Array<WeightedElement<T>> getElements() {
        return elements;
    }

    public void clear() {
        elements.clear();
    }

    /**
     * The new element goes in front of the first existing one whose weight is less than or equal
     * to its own, so equal weights end up newest first. Example: adding weight 5 to [9,5,2] stops
     * at index 1 and gives [9,5new,5,2]. Duplicate elements are allowed.
     */
    public void add(T element, int weight) {
        // May reuse a wrapper that remove returned to the pool.
        WeightedElement<T> weightedElement = Pools.obtain(WeightedElement.class);
        weightedElement.set(element, weight);

        // Find the correct position to insert the new element
        int insertPosition = 0;
        for (WeightedElement<T> existingElement : elements) {
            if (weightedElement.compareTo(existingElement) <= 0) {
                break;
            }
            insertPosition++;
        }

        // Insert the new element at the correct position
        elements.insert(insertPosition, weightedElement);
    }

    /**
     * Removes only the first match, then frees its wrapper.
     */
    public boolean remove(T element) {
        Iterator<WeightedElement<T>> iterator = elements.iterator();
        while (iterator.hasNext()) {
            WeightedElement<T> weightedElement = iterator.next();
            if (weightedElement.element.equals(element)) {
                iterator.remove();
                Pools.free(weightedElement); // Free the removed WeightedElement
                return true;
            }
        }
        return false;
    }

    public boolean contains(T element) {
        for (WeightedElement<T> weightedElement : elements) {
            if (weightedElement.getElement().equals(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when the element is absent, which looks the same as a stored weight of 0.
     */
    public int getElementWeight(T element) {
        for (WeightedElement<T> weightedElement : elements) {
            if (weightedElement.getElement().equals(element)) {
                return weightedElement.weight;
            }
        }
        return 0; // Element not found, return a default weight of 0
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private int currentIndex = 0;

            @Override
            public boolean hasNext() {
                return currentIndex < elements.size;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return elements.get(currentIndex++).element;
            }
        };
    }

    public static class WeightedElement<T> implements Pool.Poolable, Comparable<WeightedElement<T>> {
        private T element;
        private int weight;

        public T getElement() {
            return element;
        }

        public void setElement(T element) {
            this.element = element;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public void set(T element, int weight) {
            this.element = element;
            this.weight = weight;
        }

        /**
         * Called when the wrapper returns to the pool, dropping the element reference.
         */
        @Override
        public void reset() {
            element = null;
            weight = Integer.MIN_VALUE;
        }

        @Override
        public int compareTo(WeightedElement<T> other) {
            // Sort in descending order based on weight
            return Integer.compare(other.weight, this.weight);
        }
    }
}
