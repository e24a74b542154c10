/*
 * Turns HP, ATK and DEF into a power value. It evaluates a configured formula, passes the raw
 * result through a piecewise-linear map of (from, to) points, then scales, rounds and adds an
 * offset. The constructor checks the JSON and fills two parallel long arrays with the map points.
 * calculatePower sets the formula variables and then calls mapPower, which picks a segment by
 * binary search and hands it to interpolatePower. The one Formula instance is reused by every
 * call.
 */
package com.dralevia.zombieoutpost.data.fight;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.utils.MathCompatUtils;
import com.dralevia.engine.utils.formula.Formula;

/**
 * Converts (HP, ATK, DEF) into a player power number with optional display mapping.
 */
public class PowerConfig {

    private final Formula powerFormula;
    private final long powerOffset;
    private final double powerScale;

    /**
     * Parallel arrays: mapFromPower[i] pairs with mapToPower[i], and the "from" values never
     * decrease.
     */
    private final long[] mapFromPower;
    private final long[] mapToPower;

    private static final String KEY_POWER_OFFSET = "power_offset";
    private static final String KEY_POWER_SCALE = "power_scale";

    private static final String KEY_POWER_MAP = "powerMap";
    private static final String KEY_FROM = "from";
    private static final String KEY_TO = "to";
    private static final String KEY_POWER_FORMULA = "powerFormula";
    /**
     * The binary search starts past the implicit (0, 0) point at index 0.
     */
    private static final int FIRST_REAL_POINT_INDEX = 1;

    public long getPowerOffset() {
        return powerOffset;
    }

    /**
     * Reads the power formula, offset, scale and the sorted "from" -> "to" power map.
     * Index 0 of the map arrays holds an implicit (0, 0) point.
     */
    public PowerConfig(JsonValue json) {
        if (json == null) {
            throw new IllegalArgumentException("power config json is null");
        }

        String formulaStr = json.getString(KEY_POWER_FORMULA, null);
        if (formulaStr == null || formulaStr.isEmpty()) {
            throw new IllegalArgumentException("powerFormula is missing in power config");
        }
        this.powerFormula = new Formula(formulaStr);

        this.powerOffset = json.getLong(KEY_POWER_OFFSET, 0);
        this.powerScale = json.getDouble(KEY_POWER_SCALE, 1.0);
        if (!MathCompatUtils.isFinite(powerScale) || powerScale < 0.0) {
            throw new IllegalArgumentException("power_scale must be a finite value >= 0");
        }

        JsonValue map = json.get(KEY_POWER_MAP);
        if (map == null || !map.isArray() || map.size == 0) {
            throw new IllegalArgumentException("powerMap is missing or empty in power config");
        }

        int n = map.size;
        mapFromPower = new long[n + 1];
        mapToPower = new long[n + 1];

        mapFromPower[0] = 0;
        mapToPower[0] = 0;

        // Starts at 0, so a negative "from" is rejected as unsorted; equal "from" values are
        // allowed.
        long prevFrom = 0;

        for (int i = 0; i < n; i++) {
            JsonValue entry = map.get(i);
            if (entry == null) {
                throw new IllegalArgumentException("powerMap entry is null at index " + i);
            }

            // A missing "from" or "to" in an entry counts as 0.
            long from = entry.getLong(KEY_FROM, 0);
            long to = entry.getLong(KEY_TO, 0);

            if (from < prevFrom) {
                throw new IllegalArgumentException("powerMap must be sorted by 'from' in ascending order");
            }

            prevFrom = from;

            mapFromPower[i + 1] = from;
            mapToPower[i + 1] = to;
        }
    }

    /**
     * Example: a mapped power of 1000 with scale 1.5 and offset 20 gives round(1500.0) + 20 =
     * 1520.
     */
    public long calculatePower(float hp, float atk, float def) {
        powerFormula.setVariable("HP", hp);
        powerFormula.setVariable("ATK", atk);
        powerFormula.setVariable("DEF", def);

        double rawPower = powerFormula.evaluate();
        long mapped = mapPower(rawPower);

        return Math.round(mapped * powerScale) + powerOffset;
    }

    private long mapPower(double powerIn) {
        // Zero and negative raw power map to 0; larger values are floored, capped at
        // Long.MAX_VALUE, and only then looked up.
        if (powerIn <= 0.0) {
            return 0;
        }

        long power;
        if (powerIn >= (double) Long.MAX_VALUE) {
            power = Long.MAX_VALUE;
        } else {
            power = (long) Math.floor(powerIn);
        }

        int len = mapFromPower.length;
        int lastIndex = len - 1;

        // At or above the last "from", the line through the last two points is extended. With
        // points (0,0), (100,10), (200,50), power 300 gives t = 2 and 10 + 40 * 2 = 90. With a
        // single JSON point, the implicit (0, 0) is the lower point.
        if (power >= mapFromPower[lastIndex]) {
            int lowIdx = len - 2;
            return interpolatePower(power, Math.max(0, lowIdx), lastIndex);
        }

        int lo = FIRST_REAL_POINT_INDEX;
        int hi = lastIndex;

        // binary search for the first point whose "from" is above the power
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (mapFromPower[mid] <= power) {
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }

        // power is below the last "from" here, so lo ends within 1..lastIndex. With the points
        // above, power 150 ends with lo = 2 and gives 30 between (100,10) and (200,50), while
        // power 50 ends with lo = 1 and gives 5 between (0,0) and (100,10).
        int highIdx = lo;
        int lowIdx = lo - 1;

        return interpolatePower(power, lowIdx, highIdx);
    }

    private long interpolatePower(long power, int lowIdx, int highIdx) {
        long lowFrom = mapFromPower[lowIdx];
        long highFrom = mapFromPower[highIdx];

        long lowTo = mapToPower[lowIdx];
        long highTo = mapToPower[highIdx];

        // Equal "from" values would divide by zero, so the higher point's "to" is returned
        // instead.
        if (highFrom == lowFrom) {
            return highTo;
        }

        // t is 0 at lowFrom and 1 at highFrom; above the last point it exceeds 1, which
        // extrapolates along the final segment.
        double t = (double) (power - lowFrom) / (double) (highFrom - lowFrom);
        double resultTo = lowTo + (highTo - lowTo) * t;

        return Math.round(resultTo);
    }
}
