/*
 * Contract for objects that clear their own state at each monthly reset.
 */
package com.dralevia.engine.logic.data.timedressetables;

public interface MonthlyResettable {
    void resetMonthly();
}
