/*
 * Lets callers check whether anything can be converted, then convert all.
 */
package com.dralevia.zombieoutpost.logic.inventory;

public interface ConvertBehavior {
    boolean canConvertAny();

    void convertAll();
}
