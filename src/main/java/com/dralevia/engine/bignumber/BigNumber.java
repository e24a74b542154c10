/*
 * Stores a number as a double mantissa times ten to a long exponent, so values far beyond the
 * range of long can be added, scaled, raised to powers, compared and printed with short suffixes.
 * Nearly every mutator ends in calclulate. That call moves powers of ten between the two fields so
 * the exponent is never negative, a positive mantissa stays below 10, and zero always has exponent
 * 0. A shared suffix table (k, m, b, t, then aa through zz, each step three more powers of ten)
 * serves both parsing in set(String) and output in getFriendlyString. Temporary instances come
 * from a shared pool and go back through free(), and formatting writes into static buffers that
 * every call reuses.
 */
package com.dralevia.engine.bignumber;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.NumberUtils;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.engine.protectedint.ProtectedDouble;
import com.dralevia.engine.protectedint.ProtectedLong;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BigNumber implements Comparable<BigNumber>, Json.Serializable {
    /**
     * Set only by set(String) and shown by toString. Transient, so Java serialization skips it.
     */
    private transient String originalInputString;

    public ProtectedDouble getMantissa() {
        return mantissa;
    }

    /**
     * The value is mantissa times 10 to the exponent. For example, 12345 is held as 1.2345 with
     * exponent 4.
     */
    private ProtectedDouble mantissa = ProtectedDouble.make(0);
    private ProtectedLong exponent = ProtectedLong.make(0);
    public ProtectedLong getExponent() {
        return exponent;
    }

    /**
     * These constants are mutable instances. Every mutator changes its receiver, so calling one on
     * them would change them for all users.
     */
    public static final BigNumber ZERO = new BigNumber(0);
    public static final BigNumber ONE = new BigNumber(1);

    /**
     * Entry i stands for exponent 3*(i+1): "k" is 3, "t" is 12 and "aa" is 15.
     */
    static Array<CharSequence> notations = new Array<>();
    static ObjectSet<CharSequence> notationsSet = new ObjectSet<>();
    /**
     * Group 1 is the leading run of number characters and group 2 the letters after it. For "1.5k"
     * that gives "1.5" and "k".
     */
    static Pattern compile;
    /**
     * Shared output buffers. A CharSequence returned by getFriendlyString is this buffer and is
     * overwritten by the next formatting call, so copy it to keep it.
     */
    static CharArray temp;
    static CharArray temp2;

    static {
        notations.add("k");
        notations.add("m");
        notations.add("b");
        notations.add("t");

        // Adds the 676 two-letter suffixes in order after t, so "aa" follows "t" and "zz" is last.
        for (int i = 0; i < 26; i++) {
            for (int j = 0; j < 26; j++) {
                notations.add("" + (char)(i + 97) + "" + (char)(j + 97));
            }
        }

        for (CharSequence notation : notations) {
            notationsSet.add(notation);
        }

        compile = Pattern.compile("([0-9\\\\.]*)([a-zA-Z]*)");
        temp = new CharArray();
        temp2 = new CharArray();
    }

    /**
     * Serves as the rounding step in snap and as the tolerance for treating a mantissa as zero or
     * as reaching 10.
     */
    private static final double MANTISSA_PRECISION = 1e-10;
    private static final double MAX_MANTISSA = 1.2096E06;

    private static PoolWithBookkeeping<BigNumber> pool = new PoolWithBookkeeping<BigNumber>("BigNumber-Pool") {
        @Override
        protected BigNumber newObject() {
            return new BigNumber(0);
        }
    };

    public BigNumber() {

    }

    /**
     * Used by the constants and by the pool factory. It normalizes at once, so 1000 becomes
     * mantissa 1, exponent 3.
     */
    BigNumber(int value) {
        this.mantissa.set(value);
        calclulate();
    }

    public BigNumber(String value) {
        set(value);
    }

    public static BigNumber make() {
        return make(0);
    }

    public static BigNumber make(int value) {
        return new BigNumber(value);
    }

    public static BigNumber make(String value) {
        return new BigNumber(value);
    }


    public static BigNumber pool() {
        return pool(0);
    }

    /**
     * A pooled object may hold an earlier value; set overwrites both fields before the instance is
     * returned.
     */
    public static BigNumber pool(int value) {
        return pool.obtain().set(value);
    }
    public static BigNumber pool(float value) {
        return pool.obtain().set(value);
    }

    public static BigNumber pool(long value) {
        return pool.obtain().set(value);
    }

    public static BigNumber pool(double value) {
        return pool.obtain().set(value);
    }

    /**
     * Returns this instance to the shared pool. Do not use it after this call, since pool() can
     * hand it out again.
     */
    public void free() {
        pool.free(this);
    }

    /**
     *
     * @return same object
     */
    public BigNumber add(float delta) {
        // Wraps the float in a pooled temporary and frees it once the sum is done.
        BigNumber pooledBigNumber = BigNumber.pool(delta);
        this.add(pooledBigNumber);
        pooledBigNumber.free();
        return this;
    }

    /**
     *
     * @return same object
     */
    public BigNumber sub(float delta) {
        BigNumber pooledBigNumber = BigNumber.pool(delta);
        this.sub(pooledBigNumber);
        pooledBigNumber.free();
        return this;
    }

    /**
     *
     * @return same object
     */
    public BigNumber add(BigNumber other) {
        mantissa.setSafetyOff();
        exponent.setSafetyOff();
        // The other mantissa is rescaled to this exponent. For example, 5e3 plus 2e2 gives diff
        // -1, adds 0.2, and yields 5.2e3.
        long a = other.exponent.get();
        long b = this.exponent.get();
        long diff = a - b;
        double mantissa;
        if (diff < 248L) {
            // scale the other mantissa to this exponent
            mantissa = other.mantissa.get();
            mantissa *= Math.pow(10, diff);
            this.mantissa.add(mantissa);
        } else {
            // When other is 248 or more powers of ten larger, this value is negligible, so the
            // result simply becomes other.
            if (lessThan(other)) {
                this.mantissa.set(other.mantissa);
                this.exponent.set(other.exponent);
            }
        }
        this.mantissa.setSafetyOn();
        exponent.setSafetyOn();
        calclulate();
        return this;
    }

    /**
     *
     * @return same object
     */
    public BigNumber sub(BigNumber other) {
        mantissa.setSafetyOff();
        exponent.setSafetyOff();
        double mantissa;
        long a = other.exponent.get();
        long b = this.exponent.get();
        long diff = a - b;
        if (diff < 248L) {
            // scale the other mantissa to this exponent
            mantissa = other.mantissa.get();
            mantissa *= Math.pow(10, diff);
            this.mantissa.sub(mantissa);
        } else {
            // When other is far larger, only the sign and scale are kept: a tiny negative mantissa
            // at other's exponent.
            if (lessThan(other)) {
                this.mantissa.set(-MANTISSA_PRECISION);
                this.exponent.set(other.exponent);
            }
        }
        this.mantissa.setSafetyOn();
        exponent.setSafetyOn();
        calclulate();
        return this;
    }

    /**
     *
     * @return same object
     */
    public BigNumber multiply(float x) {
        // Only the mantissa is scaled; calclulate then moves any overflow past 10 into the
        // exponent.
        mantissa.mul(x);
        calclulate();
        return this;
    }

    /**
     *
     * @return same object
     */
    public BigNumber multiply(double x) {
        mantissa.mul(x);
        calclulate();
        return this;
    }

    public BigNumber multiply(BigNumber other) {
        // Exponents add and mantissas multiply. For example, 5e3 times 4e2 gives 20e5, which the
        // loop turns into 2e6.
        long newExp = this.exponent.get() + other.exponent.get();
        double finalMantissa = this.mantissa.get() * other.mantissa.get();
        //Implicitly fix exponent in case mantissa ends up 30 etc
        while(finalMantissa >= 10) {
            finalMantissa /= 10;
            newExp = newExp + 1;
        }
        this.mantissa.set(finalMantissa);
        this.exponent.set(newExp);
        calclulate();
        return this;
    }

    public BigNumber divide(BigNumber other) {
        // A zero divisor is reported on stderr and leaves this value unchanged.
        if (other.mantissa.compareTo(0) == 0) {
            System.err.println("DIVIDE BY 0 naughty");
            return this;
        }
        long a = this.exponent.get();
        long b = other.exponent.get();

        // Exponents subtract and mantissas divide. For example, 2e3 divided by 4e1 gives 0.5e2,
        // which the loop turns into 5e1.
        long newExp = a - b;
        double finalMantissa = this.mantissa.get() / other.mantissa.get();
        //Implicitly fix exponent in case mantissa ends up 0.09 etc
        while(finalMantissa < 1 && finalMantissa > 0) {
            finalMantissa *= 10;
            newExp = newExp - 1;
        }
        this.exponent.set(newExp);
        this.mantissa.set(finalMantissa);
        calclulate();
        return this;
    }

    /**
     * Raises this number to a non-negative integer power by repeated squaring.
     *
     * @return same object
     */
    public BigNumber pow(long other) {
        if (other < 0) {
            System.err.println("pow < 0 not supported");
            return this;
        }
        if (other == 0) {
            mantissa.set(1.0);
            exponent.set(0L);
            return this;
        }
        mantissa.setSafetyOff();
        exponent.setSafetyOff();
        // _pa and _pe collect the factors split off at odd steps, while this object holds the
        // running square. For example, 2^3 squares to 4 after keeping 2 aside, and the final
        // multiply gives 8.
        long n = other;
        long _pe = 0;
        double _pa = 1;

        while (n > 1) {
            // Normalizing before each squaring keeps the mantissa below 10, so squaring cannot
            // push the double toward infinity.
            calclulate();
            if (n % 2 == 0) {
                // Squaring m·10^e gives m²·10^(2e), so the exponent doubles.
                exponent.mul(2);
                mantissa.pow(2);
                n /= 2;
            } else {
                _pa *= mantissa.get();
                _pe += exponent.get();
                exponent.mul(2);
                mantissa.pow(2);
                n = (n - 1) / 2;
            }
        }
        // The collected odd factors are folded back in last; calclulate below renormalizes the
        // product.
        exponent.add(_pe);
        mantissa.mul(_pa);
        mantissa.setSafetyOn();
        exponent.setSafetyOn();
        calclulate();
        return this;
    }

    public BigNumber powDouble(double exponent) {
        if (this.mantissa.compareTo(0) == 0) {
            return this;
        }
        // log10 of the value times the power, split into integer exponent and fractional mantissa part
        double mantissaPow = exponent * (Math.log10(this.mantissa.get()) + this.exponent.get());

        this.exponent.set((long)mantissaPow);
        mantissaPow = (mantissaPow - this.exponent.get());
        this.mantissa.set(Math.pow(10, mantissaPow));
        calclulate();
        return this;
    }

    /**
     * Arbitrary power. Integer-like results use exact pow(long). Fractional results use logarithms
     * and thus are less precise.
     */
    public BigNumber pow(BigNumber other) {
        if (other == null) {
            return this;
        }

        if (other.compareTo(ZERO) == 0) {
            this.mantissa.set(1.0);
            this.exponent.set(0L);
            return this;
        }

        if (this.mantissa.compareTo(0) == 0) {
            if (other.compareTo(ZERO) > 0) {
                this.mantissa.set(0.0);
                this.exponent.set(0L);
            } else {
                System.err.println("0^<=0 not supported");
            }
            return this;
        }

        // A negative base is raised by magnitude and the sign is restored for odd powers, e.g.
        // (-2)^3 as 2^3 = 8 negated to -8.
        if (this.mantissa.get() < 0) {
            if (!isIntegerValue(other)) {
                System.err.println("pow with negative base and non-integer exponent not supported");
                return this;
            }
            if (!canConvertToLong(other)) {
                System.err.println("pow exponent out of range");
                return this;
            }
            long pow = toLongRounded(other);
            boolean negateResult = (pow & 1L) != 0L;

            BigNumber base = BigNumber.pool().set(this).negate();
            base.pow(pow);
            if (negateResult) {
                base.negate();
            }
            this.set(base);
            base.free();
            return this;
        }

        // Whole powers that fit a long take the repeated-squaring path, which avoids logarithm
        // rounding.
        if (isIntegerValue(other) && canConvertToLong(other)) {
            return pow(toLongRounded(other));
        }

        // Other powers work in log space: result = 10^(other × log10(this)). A base whose log is 0
        // is exactly 1, and so is its result.
        double baseLog = Math.log10(this.mantissa.get()) + this.exponent.get();
        if (baseLog == 0.0) {
            this.mantissa.set(1.0);
            this.exponent.set(0L);
            return this;
        }

        BigNumber product = BigNumber.pool().set(other);
        // product is other × log10(base) as a BigNumber. It must fit a long before its integer
        // part can become the exponent.
        product.multiply(baseLog);

        if (!canConvertToLongExponent(product)) {
            System.err.println("pow result exponent out of range");
            product.free();
            return this;
        }

        double finalLog = product.toNativeDouble();
        if (Double.isInfinite(finalLog) || Double.isNaN(finalLog)) {
            System.err.println("pow result invalid");
            product.free();
            return this;
        }

        // Splits the log into integer and fractional parts. For example, 100^1.5 gives log 3, so
        // exponent 3 and mantissa 1.
        long exp = (long) Math.floor(finalLog);
        double mant = Math.pow(10.0, finalLog - exp);

        this.mantissa.set(mant);
        this.exponent.set(exp);
        product.free();

        calclulate();
        return this;
    }

    /**
     * Reads both fields before calling other.calclulate(), so the comparison uses other's values
     * as they were on entry. Sign decides first, then exponent, then mantissa.
     */
    public boolean lessThan(BigNumber other) {
        double tempMant = mantissa.get();
        long tempExp = exponent.get();
        double otherTempMant = other.mantissa.get();
        long otherTempExp = other.exponent.get();

        other.calclulate();

        // Two zero mantissas are equal, so neither is less.
        if (tempMant == 0 && ((otherTempMant > MANTISSA_PRECISION) || tempMant < MANTISSA_PRECISION) && otherTempMant == 0) {
            return false;
        }
        if ((tempMant < 0 && otherTempMant >= 0)) {
            return true;
        }
        if (tempMant >= 0 && otherTempMant < 0) {
            return false;
        }
        // For normalized values of the same sign, a smaller exponent means a smaller magnitude.
        if (tempExp < otherTempExp) {
            return true;
        }
        if (tempExp == otherTempExp) {
            // resolve precision glitches
            if (tempExp < 5 && Math.abs(tempMant - otherTempMant) <= 0.00001) {
                return false;
            }
            // Below exponent 5, mantissas within 0.00001 count as equal, so tiny double drift does
            // not order them.
            return (tempMant < otherTempMant);
        }
        return false;
    }

    /**
     * Normalizes the two fields in place. Arithmetic and setters call it after changing them, and
     * lessThan calls it on its argument.
     */
    private void calclulate() {
        mantissa.setSafetyOff();
        exponent.setSafetyOff();
        double tempMant = mantissa.get();
        long tempExp = exponent.get();

        if (tempMant >= 10 || tempMant < 1) {
            // log10 gives minus infinity for zero and NaN for negatives. NaN casts to 0 and
            // divides by 1, and minus infinity fails the range check, so neither is rescaled here.
            long log_tempMant = (long) Math.floor(Math.log10(tempMant));
            // Shifts are limited to exponents between -10 and 248, so Math.pow never has to
            // produce an extreme power of ten.
            if (log_tempMant > -10 && log_tempMant < 248) { //Check how not to reach infinity
                double pow10 = Math.pow(10, log_tempMant);
                if (pow10 > MANTISSA_PRECISION) {
                    tempMant /= pow10;
                    tempExp += log_tempMant;
                }
            }
        }

        // Positivize negative exponent
        while(tempExp < 0) {
            // Negative exponents move into the mantissa. For example, 0.05 first becomes 5e-2,
            // then 0.5e-1, then 0.05 with exponent 0, so small values keep their fraction in the
            // mantissa.
            tempMant *= 0.1;
            tempExp += 1;
        }
        // Catches mantissas still at or just under 10, for example after rounding in the division
        // above, and shifts them one place.
        while(tempMant >= 10 - MANTISSA_PRECISION) {
            tempMant *= 0.1;
            tempExp += 1;
        }

        // a zero mantissa always gets exponent 0 (and -0.0 becomes 0.0)
        long finalExp = 0L;
        if (tempMant == 0) {
            tempMant = 0;
        } else {
            finalExp = tempExp;
        }

        // snap reads the exponent field, which still holds its value from before this call, to
        // decide whether to round to the precision step.
        double fixedMantissa = snap(tempMant, MANTISSA_PRECISION);
        mantissa.set(fixedMantissa);
        exponent.set(finalExp);
        mantissa.setSafetyOn();
        exponent.setSafetyOn();
    }

    /**
     * Scales the mantissa by up to 10^12 and checks that the result is within 1e-9 of a whole
     * number. For example, 2.5 at exponent 0 is not a whole number, but 2.5 at exponent 1, which
     * is 25, is.
     */
    private boolean isIntegerValue(BigNumber value) {
        long absExp = value.exponent.get();
        if (absExp < 0) {
            return false;
        }

        double mant = value.mantissa.get();
        if (Double.isNaN(mant) || Double.isInfinite(mant)) {
            return false;
        }

        double scaled = mant * Math.pow(10.0, Math.min(12, absExp));
        return Math.abs(scaled - Math.round(scaled)) <= 1e-9;
    }

    private boolean canConvertToLong(BigNumber value) {
        if (value.exponent.get() < 0) {
            return false;
        }
        return canConvertToLongExponent(value);
    }

    private boolean canConvertToLongExponent(BigNumber value) {
        long absExp = value.exponent.get();
        if (absExp > 18) {
            return false;
        }
        // Long.MAX_VALUE is about 9.22e18, so exponent 18 is allowed only with a mantissa up to
        // 9.22.
        if (absExp == 18 && Math.abs(value.mantissa.get()) > 9.22) {
            return false;
        }
        return true;
    }

    private long toLongRounded(BigNumber value) {
        double scaled = value.mantissa.get() * Math.pow(10.0, value.exponent.get());
        return Math.round(scaled);
    }

    /**
     * Values with exponent below 8 are returned untouched. Otherwise val is rounded to the nearest
     * multiple of m, e.g. the mantissa of 1.23456789012e10 becomes a multiple of 1e-10.
     */
    private double snap(double val, double m) {
        if (exponent.get() < 8) {
            return val;
        }
        return Math.round(val / m) * m;
    }

    public long toNativeLong() {
        double value = mantissa.get() * Math.pow(10, exponent.get());
        return Math.round(value);
    }

    public int toNativeInt() {
        double value = mantissa.get() * Math.pow(10, exponent.get());
        // The double is narrowed to float before rounding, so large values lose low digits first.
        return MathUtils.round((float)value);
    }

    public double toNativeDouble() {
        return mantissa.get() * Math.pow(10, exponent.get());
    }
    public float toNativeFloat() {
        double value = mantissa.get() * Math.pow(10, exponent.get());
        // The fraction is kept; only the precision narrows to float.
        return (float) value;
    }

    /**
     * Exponent 0 to 2 gets no suffix. For example, exponent 5 gives index 1, which means "k", and
     * 4.5e5 prints as 450k.
     */
    private void getNotation(CharArray notationArray, long exponent) {
        int notationIndex = (int) (exponent / 3);
        if (notationIndex != 0) {
            notationArray.append(BigNumber.notations.get(notationIndex - 1));
        }
    }

    public CharSequence getFriendlyString() {
        return getFriendlyString(3, true, false);
    }

    public CharSequence getFriendlyString(int digits, boolean useNotation) {
        return getFriendlyString(digits, useNotation, false);
    }

    /**
     * Builds the text in temp. It writes the integer part, then the mantissa digits that exponent
     * % 3 moves before the point, then up to digits minus those as decimals. Trailing zeros are
     * then trimmed and the suffix added. For example, 12345 with 3 digits gives "12", then ".3",
     * then "k", making "12.3k".
     */
    public CharSequence getFriendlyString(int digits, boolean useNotation, boolean dontAutoTruncateZeros) {
        double mantissa = this.mantissa.get();
        long exponent = this.exponent.get();

        temp.setLength(0);

        // Without suffixes, values below 1e8 print as a plain rounded whole number, e.g. 12345.
        if (!useNotation && exponent < 8) {
            long finalValueLong = Math.round(mantissa * Math.pow(10, exponent));
            temp.append(finalValueLong);
            return temp;
        }

        // Rounds to ten decimals so double noise does not reach the printed digits.
        double finalValue = Math.round(mantissa * 10000000000d) / 10000000000d;


        long finalValueLong = (long) finalValue;

        // At exponent 0 with truncation on, the value is rounded to a whole number and no decimals
        // are printed later, so 2.6 shows as "3".
        if (!dontAutoTruncateZeros && exponent == 0) {
            finalValueLong = Math.round(finalValue);
        }
        boolean roundedUp = false;
        if (dontAutoTruncateZeros && exponent == 0) {
            long roundValue = Math.round(finalValue);
            if (finalValueLong == 0 && roundValue == 1) {
                roundedUp = true;
                finalValueLong = 1;
            }
        }

        double floating = finalValue - finalValueLong;

        // For exponents below 8 the fraction is taken from scaled, rounded values to strip double
        // error, e.g. 1.2345 gives 0.2345.
        if (exponent < 8) {
            floating = (double) (Math.round(finalValue * 1E8) - Math.round(finalValueLong * 1E8)) / 1E8d;
        }

        // a value rounded up to 1 still gets a nonzero fractional part
        if (roundedUp) {
            floating = 0.1;
        }

        // A value whose integer and fractional parts are both within the precision prints as "0"
        // with no suffix.
        if (Math.abs(finalValueLong) <= MANTISSA_PRECISION && floating - MANTISSA_PRECISION <= 0) {
            temp.append("0");
            return temp;
        }

        temp.append(finalValueLong);
        digits--;

        temp2.setLength(0);
        temp2.append("00000000000000");
        temp2.setLength(0);

        // The fraction is kept to five digits. temp2 becomes "0." plus the zero-padded five
        // digits, e.g. 0.2345 gives "0.23450".
        double pow = 100000;
        int f = (int)Math.round(floating * pow);
        // A fraction that rounds to 1.00000 carries into the integer part, which is rewritten one
        // higher.
        if (f >= pow) {
            f -= (int) pow;
            temp.setLength(0);
            temp.append(finalValueLong + 1);
        }
        int digitsFloatTarget = (int)Math.log10(pow);
        int digitsFloat = ((int)Math.log10(f)) + 1;

        int diff = digitsFloatTarget - digitsFloat;

        temp2.append("0");
        temp2.append(".");
        for (int i = 0; i < diff; i++) {
            temp2.append("0");
        }
        temp2.append(f);

        int floatIndex = 2;
        if (exponent != 0) {
            // exponent % 3 fraction digits belong before the point, since suffixes step by 3. For
            // example, 2.5e2 prints "250" with no suffix. Missing digits are filled with '0'.
            long digitsLeft = exponent % 3;
            if (digitsLeft < 0) {
                digitsLeft += 3;
            }

            for (int i = 0; i < digitsLeft; i++) {
                if (floatIndex >= temp2.length()) {
                    temp.append("0");
                } else {
                    temp.append(temp2.charAt(floatIndex));
                    floatIndex++;
                }
                digits--;
            }
        }

        // Decimals appear only for values of at least a thousand, or when zeros are kept, and use
        // the digits left over.
        if (digits > 0 && (dontAutoTruncateZeros || exponent >= 3)) {
            temp.append(".");
            while (digits > 0) {
                if (floatIndex >= temp2.length()) {
                    temp.append("0");
                } else {
                    temp.append(temp2.charAt(floatIndex));
                    floatIndex++;
                }
                digits--;
            }

        }

        // We removing trailing 0's
        if (temp.contains(".")) {
            // Trims '0' characters from the end and drops a '.' left bare by that trim, so "12.30"
            // becomes "12.3" and "5.00" becomes "5".
            int index = temp.length() - 1;
            char lastChar = '1';
            while (index >= 0) {
                char currentChar = temp.charAt(index);
                if (currentChar == 0x30) {
                    temp.setLength(temp.length() - 1);
                    index--;
                    lastChar = 0x30;
                    continue;
                }

                if (currentChar == 0x2E) {
                    if (lastChar == 0x30) {
                        temp.setLength(temp.length() - 1);
                    }
                }
                break;
            }
        }


        if (useNotation) {
            getNotation(temp, exponent);
        }
        return temp;

    }

    /**
     * Formats through a pooled temporary. The result is the shared buffer, which remains valid
     * after the number is freed.
     */
    public static CharSequence getFriendlyString(float val, int digits, boolean useNotation, boolean alwaysShowDecimals) {
        BigNumber number = BigNumber.pool().set(val);
        CharSequence friendlyString = number.getFriendlyString(digits, useNotation, alwaysShowDecimals);
        number.free();
        return friendlyString;
    }

    public static CharSequence getFriendlyString(String val, int digits, boolean useNotation, boolean alwaysShowDecimals) {
        BigNumber number = BigNumber.pool().set(val);
        CharSequence friendlyString = number.getFriendlyString(digits, useNotation, alwaysShowDecimals);
        number.free();
        return friendlyString;
    }

    public static CharSequence getFriendlyString(String val) {
        BigNumber number = BigNumber.pool().set(val);
        CharSequence friendlyString = number.getFriendlyString(3, true, true);
        number.free();
        return friendlyString;
    }

    public static CharSequence getFriendlyString(float value) {
        BigNumber number = BigNumber.pool().set(value);
        CharSequence friendlyString = number.getFriendlyString(3, true, true);
        number.free();
        return friendlyString;
    }

    /**
     * Packs the value into exponent + mantissa/1000, giving a float key that keeps positive values
     * in order. For example, 2e3 gives 3.002 and 9e2 gives 2.009.
     */
    public float getComparableFloatValue() {
        double mant = mantissa.get();
        long exp = exponent.get();
        while (mant > 1000) {
            mant /= 1000;
            exp = exp + 3;
        }
        return (float) ((double)exp + mant / 1000.0d);
    }
    public void setZero() {
        set(0);
    }

    /**
     *
     * @return same object
     */
    public BigNumber set(BigNumber other) {
        // Exponent and mantissa are copied by value from other, then renormalized.
        this.exponent.set(other.exponent);
        this.mantissa.set(other.mantissa);
        calclulate();
        return this;
    }

    /**
     * Sets mantissa, and exponent 0.
     *
     * @return same object
     */
    public BigNumber set(float mantissa) {
        this.mantissa.set(mantissa);
        this.exponent.set(0L);
        calclulate();
        return this;
    }

    /**
     * Sets mantissa, and exponent 0.
     *
     * @return same object
     */
    public BigNumber set(double mantissa) {
        this.mantissa.set(mantissa);
        this.exponent.set(0L);
        calclulate();
        return this;
    }

    /**
     * Sets mantissa, and exponent 0.
     *
     * @return same object
     */
    public BigNumber set(int mantissa) {
        this.mantissa.set(mantissa);
        this.exponent.set(0L);
        calclulate();
        return this;
    }

    /**
     *
     * @return same object
     */
    public BigNumber set(String val) {
        // Null or empty text parses as zero.
        if (val == null || val.isEmpty()) {
            val = "0";
        }
        originalInputString = val;

        Matcher matcher = compile.matcher(val);


        // An unknown suffix makes indexOf return -1, which gives exponent 0, so "5zzz" reads as 5.
        // A number part the regex cannot parse makes Double.parseDouble throw.
        if (matcher.find() && matcher.groupCount() >= 2) {
            String intString = matcher.group(1);
            String notationString = matcher.group(2);
            mantissa.set(Double.parseDouble(intString));
            if (notationString.isEmpty()) {
                exponent.set(0L);
            } else {
                // Position in the table plus one, times three. For example, "m" sits at index 1,
                // giving exponent 6.
                int notationIndex = notations.indexOf(notationString, false) + 1;
                exponent.set(notationIndex * 3L);
            }
        }
        calclulate();
        return this;
    }

    /**
     * Rounds down, using one of three paths depending on the exponent.
     */
    public BigNumber floor() {
        mantissa.setSafetyOff();
        exponent.setSafetyOff();
        if (exponent.compareTo(0) == 0) {
            mantissa.set(Math.floor(mantissa.get()));
        } else {
            // Below exponent 8 the value fits a long exactly, so it is expanded, floored and
            // renormalized. For example, 1.2345e3 becomes 1234.5, then 1234.
            if (exponent.get() < 8) {
                mantissa.set((long)Math.floor(Math.pow(10, exponent.get()) * mantissa.get()));
                exponent.set(0L);
                mantissa.setSafetyOn();
                exponent.setSafetyOn();
                calclulate();
                return this;
            }

            // From exponent 8 upward a is always 8, so the step is 1e-8. The mantissa is cut back
            // to 8 decimals, which drops the digits below 10^(exponent-8).
            long a = Math.min(8, exponent.get());
            double powAmount = 1f;

            for (int i = 0; i < a; i++) {
                powAmount = powAmount / 10.0f;
            }
            if (powAmount < MANTISSA_PRECISION) {
                powAmount = MANTISSA_PRECISION;
            }
            // Shifting by half a step before snapping turns round-to-nearest into rounding down;
            // the small precision term keeps exact steps from dropping one.
            mantissa.set(snap(mantissa.get() - powAmount / 2 + MANTISSA_PRECISION / 2, powAmount));
        }
        mantissa.setSafetyOn();
        exponent.setSafetyOn();
        calclulate();
        return this;
    }

    public BigNumber ceil() {
        mantissa.setSafetyOff();
        exponent.setSafetyOff();
        if (exponent.compareTo(0) == 0) {
            mantissa.set(Math.ceil(mantissa.get()));
        } else {
            if (exponent.get() < 8) {
                mantissa.set((long)Math.ceil(Math.pow(10, exponent.get()) * mantissa.get()));
                exponent.set(0L);
                mantissa.setSafetyOn();
                exponent.setSafetyOn();
                calclulate();
                return this;
            }

            long a = Math.min(8, exponent.get());
            double powAmount = 1f;

            for (int i = 0; i < a; i++) {
                powAmount = powAmount / 10.0f;
            }
            if (powAmount < MANTISSA_PRECISION) {
                powAmount = MANTISSA_PRECISION;
            }
            // Mirror of floor: shifting up by half a step turns snapping into rounding up.
            mantissa.set(snap(mantissa.get() + powAmount / 2 - MANTISSA_PRECISION / 2, powAmount));
        }
        mantissa.setSafetyOn();
        exponent.setSafetyOn();
        calclulate();
        return this;
    }

    @Override
    public String toString() {
        // Prints "null" for the input part unless the value was last set from a string.
        return originalInputString + ", mantissa=" + mantissa.get() + ", exponent=" + exponent.get();
    }

    /**
     * Writes the value as plain digits with up to precision decimals. For example, 1.5e10 gives
     * "15" followed by nine zeros, and 1.2345e4 gives "12345".
     */
    public String toBigString(int precision) {
        double mantissa = this.mantissa.get();
        long exp = exponent.get();
        // Below exponent 8, the mantissa is rounded to as many decimals as the exponent will move
        // before the point.
        if (exp < 8) {
            mantissa = Math.round(mantissa * Math.pow(10, exp)) / Math.pow(10, exp);
        }

        temp.setLength(0);

        String mant = Double.valueOf(mantissa).toString();

        int indexOf = mant.indexOf(".");
        if (indexOf == -1) {
            temp.append(mant);
            for (int index = 0; index < exp; index ++) {
                temp.append("0");
            }
        }

        else {
            String before = mant.substring(0, indexOf);
            String after = mant.substring(indexOf + 1);

            // Up to exp mantissa decimals move before the point, and any exponent left over is
            // written as trailing zeros.
            int expInt = (int)Math.min(exp, after.length());
            long expLong = 0;

            temp.append(before);
            if (expInt > 0) {
                String substring = after.substring(0, expInt);
                temp.append(substring);
                after = after.substring(expInt);

                long intDiff = (exp - expInt);
                expLong = intDiff;
            }
            if (after.length() > 0 && precision > 0) {
                temp.append(".");
                String substring = after.substring(0, Math.min(after.length(), precision));
                temp.append(substring);
            }

            for (long index = 0; index < expLong; index++) {
                temp.append("0");
            }
        }

        return temp.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BigNumber)) return false;

        BigNumber that = (BigNumber) o;
        // Exponents must match exactly; mantissas are compared as floats within MathUtils' default
        // tolerance.
        if (this.exponent.compareTo(that.exponent) == 0) {
            return MathUtils.isEqual((float) this.mantissa.get(), (float) that.mantissa.get());
        }
        return false;
    }

    @Override
    public int hashCode() {
        long temp = this.exponent.get() * 31 + NumberUtils.doubleToLongBits(this.mantissa.get());
        return (int) temp;
    }

    public int compareTo(float val) {
        BigNumber pool = BigNumber.pool(val);
        int i = this.compareTo(pool);
        pool.free();
        return i;
    }

    @Override
    public int compareTo(BigNumber other) {
        // Equality is checked first, so values equal within tolerance compare as 0 before lessThan
        // is consulted.
        if (this.equals(other)) {
            return 0;
        }
        if (this.lessThan(other)) {
            return -1;
        }
        return 1;
    }

    public BigNumber negate() {
        // Multiplying by -1 leaves the exponent unchanged.
        this.multiply(-1);
        return this;
    }

    public static void main(String[] args) {
        BigNumber.make("10001111");
    }

    @Override
    public void write(Json json) {
        json.writeValue("mantissa", this.mantissa.get());
        json.writeValue("exponent", this.exponent.get());
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Missing fields read as 0. Values are stored as read, without calling calclulate.
        double mantissa = jsonData.getDouble("mantissa", 0);
        long exponent = jsonData.getLong("exponent", 0L);
        this.mantissa.set(mantissa);
        this.exponent.set(exponent);
    }
}
