package com.dralevia.zombieoutpost.logic;

public final class IScalableBoosterDefaults {

    /**
     * Default implementation of getDescription() method
     *
     * @param booster target {@link IScalableBooster} instance
     */
    public static CharSequence getDescription(final IScalableBooster booster) {
        // The level-less description is the one for level 0.
        return booster.getDescription(0);
    }

    /**
     * Default implementation of isScalable() method
     *
     * @param booster target {@link IScalableBooster} instance
     */
    public static boolean isScalable(final IScalableBooster booster) {
        // This uses exact float comparison. For example, level 0 giving 1.0 with a max of 1.5 is
        // scalable, and any tiny difference counts too.
        return booster.getValueForLevel(0) != booster.getMaxValue();
    }

}
