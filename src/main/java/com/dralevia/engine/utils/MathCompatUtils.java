/*
 * Supplies integer floor division and floor modulus built from plain operators, and finite checks
 * for double and float built from NaN and infinity tests.
 */
package com.dralevia.engine.utils;

/**
 * Math helpers written out for platforms whose runtime lacks the java.lang.Math / Double
 * versions.
 */
public final class MathCompatUtils {

    private MathCompatUtils() {
    }

    /**
     * Division rounded toward negative infinity: floorDiv(-7, 2) is -4.
     */
    public static int floorDiv(int x, int y) {
        int q = x / y;
        // Java division truncates toward zero, so when there is a remainder and the signs differ,
        // the quotient is one too high. Example: -7 / 2 is -3 with remainder -1, so q becomes -4.
        // A zero divisor throws ArithmeticException.
        if ((x % y != 0) && ((x ^ y) < 0)) {
            q--;
        }
        return q;
    }

    /**
     * Remainder with the sign of the divisor: floorMod(-1, 5) is 4.
     */
    public static int floorMod(int x, int y) {
        // Example: for floorMod(-1, 5), floorDiv gives -1, so the result is -1 - (-5) = 4.
        return x - floorDiv(x, y) * y;
    }

    public static boolean isFinite(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    public static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }
}
