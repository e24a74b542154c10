/*
 * Describes a booster whose value and text depend on level.
 */
package com.dralevia.zombieoutpost.logic;

public interface IScalableBooster {
    /**
     * Scalable when level 0 differs from the max, e.g. 1 against 3.
     */
    public default boolean isScalable() {
        return IScalableBoosterDefaults.isScalable(this);
    }

    public float getMaxValue();

    public float getValueForLevel(int level);

    public CharSequence getDescription();

    public CharSequence getDescription(int level);
}
