/*
 * Lets callers check whether anything can be enhanced, then enhance all.
 */
package com.dralevia.zombieoutpost.logic.inventory;

public interface EnhanceBehavior {
    boolean canEnhanceAny();

    void enhanceAll();
}
