/*
 * Holds one int value and can split whole thousands off it. Equality and hash both use only that
 * value, so equal segments share a hash.
 */
package com.dralevia.engine.bignumber;

public class NumberSegment {
    public int value;

    public NumberSegment(int value) {
        this.value = value;
    }

    public NumberSegment(NumberSegment numberSegment) {
        this.value = numberSegment.value;
    }

    /**
     * Subtracts 1000 until value is below 1000 and returns the count: 2345 leaves 345 and returns
     * 2, while values under 1000, negatives included, stay unchanged and return 0.
     */
    public int normalize() {
        int exp = 0;
        while (true) {
            if (value >= 1000) {
                value -= 1000;
                exp++;
            } else {
                break;
            }
        }
        return exp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof NumberSegment == false) return false;
        NumberSegment other = (NumberSegment) o;
        return !(this.value != other.value);
    }

    @Override
    public int hashCode() {
        return value;
    }
}
