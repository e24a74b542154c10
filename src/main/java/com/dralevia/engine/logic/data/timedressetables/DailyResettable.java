/*
 * Contract for objects that clear their own state at each daily reset.
 */
package com.dralevia.engine.logic.data.timedressetables;

public interface DailyResettable {
    void resetDaily();
}
