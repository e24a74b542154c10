/*
 * Keeps the list of selectable fight speeds and an index into it, wrapping when cycled and falling
 * back to the first entry on reset or on an unknown value.
 */
package com.dralevia.zombieoutpost.logic.fight;

import com.badlogic.gdx.math.MathUtils;

public class FightTimeScaleController {
    private static final float[] DEFAULT_TIME_SCALES = new float[]{1f, 2f, 4f};

    private final float[] timeScales;
    private int timeScaleIndex;

    public FightTimeScaleController() {
        this(DEFAULT_TIME_SCALES);
    }

    public FightTimeScaleController(float[] timeScales) {
        // The given array is copied, so later changes to the caller's array do not alter the
        // available speeds.
        this.timeScales = new float[timeScales.length];
        System.arraycopy(timeScales, 0, this.timeScales, 0, timeScales.length);
        this.timeScaleIndex = 0;
    }

    public float getTimeScale() {
        timeScaleIndex = MathUtils.clamp(timeScaleIndex, 0, timeScales.length - 1);
        return timeScales[timeScaleIndex];
    }

    public void cycleTimeScale() {
        // Wraps to the first speed after the last; with the defaults the cycle goes 1x, 2x, 4x,
        // then 1x again.
        timeScaleIndex++;
        if (timeScaleIndex >= timeScales.length) {
            timeScaleIndex = 0;
        }
    }

    public void reset() {
        timeScaleIndex = 0;
    }

    public void setTimeScale(float timeScale) {
        for (int i = 0; i < timeScales.length; i++) {
            // MathUtils.isEqual compares within a small tolerance, so a value with float rounding
            // error still matches its entry.
            if (MathUtils.isEqual(timeScales[i], timeScale)) {
                timeScaleIndex = i;
                return;
            }
        }

        // A speed that isn't in the list selects the first one; for example, setTimeScale(3) with
        // the defaults gives 1x.
        reset();
    }

    public int getTimeScaleIndex() {
        return timeScaleIndex;
    }
}
