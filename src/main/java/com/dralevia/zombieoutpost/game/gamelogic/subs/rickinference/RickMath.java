/*
 * Stateless helpers for inference: the elapsed-time feature, GELU built on an erf approximation,
 * and softplus.
 */
package com.dralevia.zombieoutpost.game.gamelogic.subs.rickinference;

public final class RickMath {
    private static final double SQRT_2 = 1.4142135623730951;

    private RickMath() {
    }

    /**
     * Example: 1000 ms gives log1p(1.0) ≈ 0.693, and any negative input gives 0.
     */
    public static float elapsedMsToFeatureValue(float elapsedMs) {
        float safeElapsedMs = elapsedMs < 0f ? 0f : elapsedMs;
        return (float) Math.log1p(safeElapsedMs / 1000.0);
    }

    /**
     * Exact-form GELU, x times the normal CDF, computed through erf.
     */
    public static float gelu(float value) {
        double x = value;
        return (float) (0.5d * x * (1.0d + erf(x / SQRT_2)));
    }

    public static double erf(double input) {
        // Abramowitz and Stegun 7.1.26 approximation.
        double sign = input < 0d ? -1d : 1d;
        double x = Math.abs(input);

        double p = 0.3275911d;
        double a1 = 0.254829592d;
        double a2 = -0.284496736d;
        double a3 = 1.421413741d;
        double a4 = -1.453152027d;
        double a5 = 1.061405429d;

        double t = 1.0d / (1.0d + p * x);
        double y = 1.0d - (((((a5 * t + a4) * t + a3) * t + a2) * t + a1) * t) * Math.exp(-x * x);

        return sign * y;
    }

    /**
     * Above 20 log1p(exp(x)) equals x to float precision and exp could overflow, so x is returned
     * directly; below -20 the result is approximately exp(x).
     */
    public static float softplus(float x) {
        if (x > 20f) {
            return x;
        }
        if (x < -20f) {
            return (float) Math.exp(x);
        }
        return (float) Math.log1p(Math.exp(x));
    }
}
