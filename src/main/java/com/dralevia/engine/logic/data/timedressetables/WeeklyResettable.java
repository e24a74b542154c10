/*
 * Contract for objects that clear their own state at each weekly reset.
 */
package com.dralevia.engine.logic.data.timedressetables;

public interface WeeklyResettable {
    void resetWeekly();
}
