/*
 * Checks BigNumber arithmetic, suffix parsing, comparison, rounding and conversion back to native
 * types. Values are built with make, from a long or a suffixed string, and read back with
 * toNativeLong, toNativeDouble or toNativeFloat. The first test chains four in-place operations on
 * one value, so each assertion depends on the results before it.
 */
package com.dralevia.engine.bignumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BigNumberArithmeticTest {

    @Test
    public void arithmeticAcrossExponents() {
        // add changes value in place: 500 + 30000 gives 30500.
        BigNumber value = BigNumber.make(500);
        value.add(BigNumber.make(30000));
        assertEquals(30500L, value.toNativeLong());

        // "1m" reads as one million, so 30500 × 1,000,000 = 3.05e10; the double is compared with a
        // tolerance of 1.
        value.multiply(BigNumber.make("1m"));
        assertEquals(3.05e10, value.toNativeDouble(), 1);

        // 3.05e10 / 305 = 100,000,000 exactly, so the long read must come out with no rounding
        // loss.
        value.divide(BigNumber.make(305));
        assertEquals(100000000L, value.toNativeLong());

        // 100,000,000 − 99,000,000 leaves 1,000,000.
        value.sub(BigNumber.make("99m"));
        assertEquals(1000000L, value.toNativeLong());
    }

    @Test
    public void suffixesReadAsPowersOfThousandAndCompare() {
        // A fractional mantissa with a suffix: 1.5 × 1,000,000 = 1,500,000.
        assertEquals(1500000L, BigNumber.make("1.5m").toNativeLong());
        // 999,000 against 1,000,000, compared across the k and m suffixes.
        assertTrue(BigNumber.make("999k").lessThan(BigNumber.make("1m")));
        // "2k" is 2000, one above 1999, so compareTo must return a positive number.
        assertTrue(BigNumber.make("2k").compareTo(BigNumber.make(1999)) > 0);
    }

    @Test
    public void floorKeepsANineDigitPrice() {
        // 123456789 is already whole, so floor must return it unchanged with all nine digits; ceil
        // below is held to the same.
        assertEquals(123456789L, BigNumber.make(123456789).floor().toNativeLong());
    }

    @Test
    public void ceilKeepsANineDigitPrice() {
        assertEquals(123456789L, BigNumber.make(123456789).ceil().toNativeLong());
    }

    @Test
    public void halfOfAGoalStaysAHalfAsFloat() {
        // ASM quests complete once this progress reaches 1
        assertEquals(0.5f, BigNumber.make(1).divide(BigNumber.make(2)).toNativeFloat(), 0f);
    }
}
