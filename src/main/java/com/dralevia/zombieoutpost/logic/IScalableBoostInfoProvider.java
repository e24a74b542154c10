/*
 * Describes a boost whose value and text depend on level.
 */
package com.dralevia.zombieoutpost.logic;

public interface IScalableBoostInfoProvider {
    /**
     * True when level 0 already gives the max value, e.g. 5 and 5.
     */
    public default boolean isSingleValue() {
        return IScalableBoostInfoProviderDefaults.isSingleValue(this);
    }

    public float getMaxValue();

    public float getValueForLevel(int level);

    public CharSequence getDescription(int level);
}
