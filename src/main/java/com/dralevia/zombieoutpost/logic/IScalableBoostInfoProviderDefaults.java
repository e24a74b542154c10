package com.dralevia.zombieoutpost.logic;

public final class IScalableBoostInfoProviderDefaults {

    /**
     * Default implementation of isSingleValue() method
     *
     * @param provider target {@link IScalableBoostInfoProvider} instance
     */
    public static boolean isSingleValue(final IScalableBoostInfoProvider provider) {
        // Single-valued when level 0 already yields the maximum. This uses exact float equality.
        return provider.getValueForLevel(0) == provider.getMaxValue();
    }

}
