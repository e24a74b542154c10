/*
 * Float helpers for clamping, linear interpolation and linear or smooth 0..1 steps, combined in
 * getHC to turn elapsed seconds into a rounded amount that grows linearly over eight hours.
 */
package com.dralevia.engine.utils;

import com.badlogic.gdx.math.MathUtils;

public class TimeToHCUtils {
    public static float clamp (float x, float lowerlimit, float upperlimit) {
        return Math.max(lowerlimit, Math.min(upperlimit, x));
    }

    public static float interpolate (float i, float min, float max) {
        return min + i * (max - min);
    }

    public static float getConvertResult (float input, float inputLow, float inputHigh, float from, float to) {
        return interpolate(linearstep(input, inputLow, inputHigh), from, to);
    }

    public static int getHC (long passedTimeInSeconds) {
        return getHC(passedTimeInSeconds, 1f);
    }

    /**
     * Maps 0..28800 seconds onto 1..multiplier*100 and clamps outside that range. For example,
     * 14400 s with multiplier 1 gives 0.5, then 1 + 0.5 * 99 = 50.5, which MathUtils.round makes
     * 51, and anything past eight hours gives 100.
     */
    public static int getHC (long passedTimeInSeconds, float multiplier) {
        return MathUtils.round(getConvertResult(passedTimeInSeconds, 0, 3600 * 8, 1, multiplier * 100));
    }

    public static float linearstep (float x, float edge0, float edge1) {
        // Clamp x to the edges and scale it to 0..1 range
        x = (clamp(x, edge0, edge1) - edge0) / (edge1 - edge0);

        return x;
    }

    /**
     * With x halfway between the edges the result is 0.5 * 0.5 * (3 - 1) = 0.5, but the curve is
     * flatter than linearstep near both edges.
     */
    public static float smoothstep (float x, float edge0, float edge1) {
        // Scale, bias and saturate x to 0..1 range
        x = linearstep(x, edge0, edge1);

        // Evaluate polynomial
        return x * x * (3 - 2 * x);
    }
}
