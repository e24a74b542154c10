/*
 * Extends libGDX's Pool so that obtain, free and freeAll keep a running count of outstanding
 * objects and record the peak. When the count passes the threshold it logs one warning through
 * SLF4J. Subclasses still supply newObject as Pool requires, and toString reports the counts
 * alongside Pool's free count.
 */
package com.dralevia.engine.pooling;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A named pool that counts the objects handed out and not yet returned, and the most that were
 * out at once. When more objects are out than its threshold, it warns once under its name, since
 * that usually means they are not freed.
 */
public abstract class PoolWithBookkeeping<T> extends Pool<T> {

    private static final Logger log = LoggerFactory.getLogger(PoolWithBookkeeping.class);
    private static final int DEFAULT_THRESHOLD = 1000;

    private final String name;
    /**
     * Objects obtained minus objects returned through free or freeAll.
     */
    private int inUse;
    /**
     * Only ever rises, so it keeps the highest count since the pool was created.
     */
    private int peakInUse;
    private int threshold = DEFAULT_THRESHOLD;
    /**
     * Limits the warning to once per pool instance, even if the count drops and later passes the
     * threshold again.
     */
    private boolean warned;

    public PoolWithBookkeeping(String name) {
        super();
        this.name = name;
    }

    @Override
    public T obtain() {
        T object = super.obtain();
        inUse++;
        if (inUse > peakInUse) peakInUse = inUse;
        // The check is strictly greater than: with the default threshold of 1000, the 1001st
        // outstanding object triggers the log.
        if (inUse > threshold && !warned) {
            warned = true;
            log.warn("Pool {} has {} objects in use, more than its threshold of {}: are they freed?", name, inUse, threshold);
        }
        return object;
    }

    @Override
    public void free(T object) {
        super.free(object);
        // The count drops only after super.free returns, so if Pool.free throws, the count is left
        // unchanged.
        inUse--;
    }

    /**
     * Pool.freeAll does not go through free, so the count is lowered here by the non-null
     * objects it takes back.
     */
    @Override
    public void freeAll(Array<T> objects) {
        int returned = 0;
        // Example: an array of five entries with one null lowers inUse by four.
        for (int i = 0; i < objects.size; i++) {
            if (objects.get(i) != null) returned++;
        }
        super.freeAll(objects);
        inUse -= returned;
    }

    /**
     * Number of objects in use above which the pool warns.
     */
    public void setCustomThreshold(int threshold) {
        // A threshold below the current count warns on the next obtain, unless this pool has
        // already warned.
        this.threshold = threshold;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Example output: "bullets [in use 3, peak 10, free 7]".
        return name + " [in use " + inUse + ", peak " + peakInUse + ", free " + getFree() + "]";
    }
}
