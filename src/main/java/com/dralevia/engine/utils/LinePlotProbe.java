/*
 * Maps an x value to a y value along a piecewise-linear curve whose points sit step apart, loaded
 * from JSON by read(). Stored points are percentages of maxY, so each lookup scales them into
 * BigNumber values. Inputs at or below zero give the first point, and inputs past the last point
 * continue the final segment's slope. Every get overload returns the shared tmp buffer, so the
 * next lookup overwrites a result, and it must be copied if kept.
 */
package com.dralevia.engine.utils;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.bignumber.BigNumber;

/* --------------------------------------------------------------------------
 * LinePlotProbe ─ piece-wise-linear curve whose Y values are expressed as
 * *percentages of maxY*.   Reads reuse cached temporaries instead of
 * allocating new results.
 * -------------------------------------------------------------------------- */
public class LinePlotProbe implements Json.Serializable {

    /* -----------------------------------------------------------------
     * Persisted fields
     * ---------------------------------------------------------------- */
    private float     [] data   = new float[0];          // percentages 0-100
    /**
     * Spacing between points as a float, kept equal to stepBN by read() and never zero after it.
     */
    private float     step      = 1f;                    // float   step for fast path
    private BigNumber maxX      = new BigNumber();       // final X
    private BigNumber maxY      = new BigNumber();       // factor converting % → value
    private final BigNumber stepBN     = new BigNumber(); // same step as BigNumber

    /* cached */
    private final BigNumber lastXBN    = new BigNumber(); // step × (n-1)
    /**
     * Index of the last point, or -1 when data is empty; zero means a single point, which every
     * lookup treats as a flat line.
     */
    private int             lastIndex  = -1;

    /* tmp objects (GC-free result buffers) */
    private final BigNumber tmp        = new BigNumber(); // result for get(...)
    /**
     * Scratch values used by lerpY and extrapolateBig; tmp3 also holds the index division in
     * get(BigNumber).
     */
    private final BigNumber tmp2       = new BigNumber(); // 2nd temp
    private final BigNumber tmp3       = new BigNumber(); // 3rd temp
    private final BigNumber tmpX       = new BigNumber(); // tmp x for int overload

    /* -----------------------------------------------------------------
     * Getters
     * ---------------------------------------------------------------- */
    public float []     getData () { return data;   }
    public float        getStep () { return step;   }
    public BigNumber    getMaxX () { return maxX;   }
    public BigNumber    getMaxY () { return maxY;   }

    /* -----------------------------------------------------------------
     *  Json.Serializable
     * ---------------------------------------------------------------- */
    @Override public void read (Json json, JsonValue v) {

        /* data[] */
        readData(v);

        /* max / maxY / step  */
        readBigNumber(v ,"max",  maxX);
        readBigNumber(v ,"maxY", maxY);
        readBigNumber(v ,"step", stepBN);

        /* float mirror */
        step = stepBN.toNativeFloat();
        // A zero step would divide by zero in every lookup, so both the float and BigNumber copies
        // fall back to 1.
        if (step == 0f) { step = 1f; stepBN.set(1f);}

        // Must run after readData and the step read, since lastXBN is step times lastIndex.
        rebuildDerived();
    }
    @Override public void write (Json json) { }

    /* -----------------------------------------------------------------
     *  FLOAT  get(float x)  – returns BigNumber  (NO ALLOCATION)
     * ---------------------------------------------------------------- */
    public BigNumber get (float x) {

        if (data.length == 0) { tmp.set(0); return tmp; }
        if (x <= 0) return getScaledY(0, tmp);

        // With one point there is no segment to interpolate, so the single scaled value is
        // returned.
        if (lastIndex <= 0 || step == 0f)
            return getScaledY(0, tmp);

        float   floatIdx = x / step;
        int     i        = (int) Math.floor(floatIdx);

        // At or past the last index the final segment is extended instead of reading data[i + 1].
        // Example: data [0, 50, 100], maxY 200, step 2 gives lastIndex 2; x 3 gives i 1 and alpha
        // 0.5, so 100 + (200 - 100) × 0.5 = 150, while x 6 gives i 3 and extrapolates to 300.
        if (i >= lastIndex) return extrapolateFloat(x);   // past the end

        float   alpha = floatIdx - i;
        return lerpY(i, i + 1, alpha);
    }

    /* -----------------------------------------------------------------
     *  INT    get(int x)  – convenience overload (promotes to BigNumber)
     * ---------------------------------------------------------------- */
    public BigNumber get (int x) {
        // Routes through the BigNumber path using the reused tmpX, so nothing is allocated.
        tmpX.set(x);
        return get(tmpX);
    }

    /* -----------------------------------------------------------------
     *  BigNumber get(BigNumber x)
     * ---------------------------------------------------------------- */
    public BigNumber get (BigNumber x) {
        if (data.length == 0)  { tmp.set(0); return tmp; }
        if (x.compareTo(BigNumber.ZERO) <= 0) return getScaledY(0, tmp);
        if (lastIndex <= 0 || stepBN.compareTo(BigNumber.ZERO) == 0)
            return getScaledY(0, tmp);

        // x at or past lastXBN is extrapolated before the division, so the int index below only
        // covers in-range values.
        if (x.compareTo(lastXBN) >= 0) return extrapolateBig(x);

        double  rawIdx = tmp3.set(x).divide(stepBN).toNativeDouble();
        int     i      = (int) Math.floor(rawIdx);

        // This can still happen when the double quotient rounds up to lastIndex; the last segment
        // is then extended.
        if (i >= lastIndex) return extrapolateBig(x);

        float   alpha = (float)(rawIdx - i);
        return lerpY(i, i + 1, alpha);
    }

    /* -----------------------------------------------------------------
     *  Extrapolation
     * ---------------------------------------------------------------- */
    private BigNumber extrapolateFloat (float x) {
        if (lastIndex <= 0) return getScaledY(0, tmp);

        // alpha is measured from the second-to-last point, so values above 1 extend the last
        // segment's slope; for x 6, step 2, lastIndex 2 it is (6 - 2) / 2 = 2.
        float       alpha = (x - (lastIndex - 1) * step) / step;
        return lerpY(lastIndex - 1, lastIndex, alpha);
    }

    private BigNumber extrapolateBig (BigNumber x) {
        if (lastIndex <= 0) return getScaledY(0, tmp);

        // Computed fully in BigNumber so that x far beyond the curve keeps its range. Here alpha
        // is measured from the last point, so the result is yEnd plus alpha times Δy: x 6 gives
        // 200 + 1 × 100 = 300.
        tmp.set(maxY).multiply(data[lastIndex]     / 100f);   // yEnd
        tmp2.set(maxY).multiply(data[lastIndex - 1] / 100f);  // temp
        tmp3.set(tmp).sub(tmp2);                             // Δy

        tmp2.set(x).sub(lastXBN).divide(stepBN);             // alpha

        tmp3.multiply(tmp2);                                 // scaled Δy
        tmp.add(tmp3);                                       // yEnd + scaled
        return tmp;
    }

    /* -----------------------------------------------------------------
     *  Helpers
     * ---------------------------------------------------------------- */
    private BigNumber lerpY (int iA, int iB, float alpha) {
        // Builds yA + (yB - yA) × alpha into tmp, using tmp2 as scratch; an alpha outside 0 to 1
        // extrapolates.
        tmp.set(maxY).multiply(data[iA] / 100f);   // yA
        tmp2.set(maxY).multiply(data[iB] / 100f);
        tmp2.sub(tmp).multiply(alpha);             // Δy × α
        tmp.add(tmp2);
        return tmp;
    }

    /**
     * Clamps idx into the array so callers may pass any index; writes into out and returns it.
     */
    private BigNumber getScaledY (int idx, BigNumber out) {
        if (data.length == 0) { out.set(0); return out; }
        if (idx < 0)                     idx = 0;
        if (idx >= data.length)          idx = data.length - 1;
        out.set(maxY).multiply(data[idx] / 100f);
        return out;
    }

    private void rebuildDerived() {
        if (data.length == 0) { lastIndex = -1; lastXBN.set(0); return; }
        lastIndex = data.length - 1;
        lastXBN.set(stepBN).multiply(lastIndex);
    }

    /* -----------------------------------------------------------------
     *  JSON readers
     * ---------------------------------------------------------------- */
    private void readData (JsonValue v) {
        // A missing or non-array data key leaves an empty curve, which makes every lookup return
        // zero.
        JsonValue arr = v.get("data");
        if (arr == null || !arr.isArray()) { data = new float[0]; return; }

        data  = new float[arr.size];
        int i = 0;
        // Walks the linked child list of the libGDX JsonValue, filling data in order.
        for (JsonValue ch = arr.child; ch != null; ch = ch.next, ++i)
            data[i] = ch.asFloat();
    }

    /**
     * Accepts a number, a numeric string, or an object with mantissa and exponent; a missing key
     * or any other type yields zero. Object values are copied straight into the mantissa and
     * exponent.
     */
    private void readBigNumber(JsonValue v, String key, BigNumber out) {
        JsonValue jv = v.get(key);
        if (jv == null)                    out.set(0);
        else if (jv.isNumber())                     out.set((float) jv.asDouble());
        else if (jv.isString())                     out.set(jv.asString());
        else if (jv.isObject()) {
            double  mant = jv.getDouble("mantissa", 0);
            long    exp  = jv.getLong  ("exponent", 0);
            out.getMantissa().set(mant);
            out.getExponent().set(exp);
        } else {
            out.set(0);
        }
    }

}
