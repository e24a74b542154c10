/*
 * Holds three shared pool managers for widgets, data and entities, each built with a default pool
 * size of 50, and clears all three together.
 */
package com.dralevia.engine.pooling;

/** Utility class to hold pooling access */
public class Pooling {

    public static PoolManagerWithBookkeeping WIDGET_POOL = new PoolManagerWithBookkeeping("WIDGET_POOL", 50);
    public static PoolManagerWithBookkeeping DATA_POOL = new PoolManagerWithBookkeeping("DATA_POOL", 50);
    public static PoolManagerWithBookkeeping ENTITY_POOL = new PoolManagerWithBookkeeping("ENTITY_POOL", 50);


    public static void clear () {
        WIDGET_POOL.clear();
        DATA_POOL.clear();
        ENTITY_POOL.clear();
    }
}
