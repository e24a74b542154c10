/*
 * Selects opponents by a fighter stat named in the args. apply keeps each opponent that passes
 * isValidTarget, the optional type filter and a window of point ± (raw stat × range) on the stat
 * value, sorts the kept fighters by raw stat in the configured order, then passes the limit to
 * ensureLimit. read must run before apply or toString, because the filter, the comparators and the
 * text all use the stat it sets.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.selector.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.sim.IRealTimeFightSimAPI;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.args.SelectorSortOrder;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.args.SelectorTargetType;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import java.util.Comparator;
import java.util.Locale;

public class LFStatSelector implements LFSelector {
    private MStat stat;

    private float point = 0.0f;
    private float rangePercent = Float.POSITIVE_INFINITY;
    private SelectorSortOrder sortOrder = SelectorSortOrder.ASC;
    /**
     * Defaults to 0, unlike the Integer.MAX_VALUE the position and broad selectors use; toString
     * leaves out a limit of 0.
     */
    private int limit = 0;

    private SelectorTargetType typeFilter;

    public MStat getStat() {
        return stat;
    }

    public float getPoint() {
        return point;
    }

    public float getRangePercent() {
        return rangePercent;
    }

    public SelectorSortOrder getSortOrder() {
        return sortOrder;
    }

    public int getLimit() {
        return limit;
    }

    public SelectorTargetType getTypeFilter() {
        return typeFilter;
    }

    public Comparator<LiveFighter> getAscComparator() {
        return ascComparator;
    }

    public Comparator<LiveFighter> getDescComparator() {
        return descComparator;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Missing args or a missing "stat" key throw IllegalArgumentException here instead of
        // keeping defaults.
        if (jsonData == null) {
            throw new IllegalArgumentException("Stat selector requires args");
        }

        String statName = jsonData.getString("stat", null);
        if (statName == null) {
            throw new IllegalArgumentException("Stat selector requires 'stat'");
        }

        // Upper-casing with Locale.US lets "hp" match MStat.HP whatever the default locale's case
        // rules are.
        stat = MStat.valueOf(statName.toUpperCase(Locale.US));

        point = jsonData.getFloat("point", 0.0f);
        rangePercent = jsonData.getFloat("range", Float.POSITIVE_INFINITY);
        sortOrder = SelectorSortOrder.fromString(jsonData.getString("sort", "asc"));
        limit = jsonData.getInt("limit", 0);
        this.typeFilter = SelectorTargetType.fromString(jsonData.getString("type_filter", null));
    }

    /* --------------------------------------------------
     * Precomputed comparators (single instances)
     * -------------------------------------------------- */

    public Comparator<LiveFighter> ascComparator = new Comparator<LiveFighter>() {
        @Override
        public int compare(LiveFighter f1, LiveFighter f2) {
            // The comparators are instance fields because they read this selector's stat on every
            // compare and so follow whatever read sets later; sorting always uses getRawStat, even
            // for HP, where the filter tests current HP.
            return Float.compare(
                f1.getRawStat(stat),
                f2.getRawStat(stat)
            );
        }
    };

    public Comparator<LiveFighter> descComparator = new Comparator<LiveFighter>() {
        @Override
        public int compare(LiveFighter f1, LiveFighter f2) {
            return Float.compare(
                f2.getRawStat(stat),
                f1.getRawStat(stat)
            );
        }
    };

    @Override
    public void apply(TargetSelection selection) {
        /* --------------------------------------------------
         * 1. Filter by point + range (range as a fraction of the raw stat)
         * -------------------------------------------------- */
        addFiltered(selection);


        /* --------------------------------------------------
         * 2. Sort according to sortOrder
         * -------------------------------------------------- */
        switch (sortOrder) {
            // There is no default case, so any order other than ASC or DESC leaves the results in
            // insertion order.
            case ASC:
                selection.sort(ascComparator);
                break;
            case DESC:
                selection.sort(descComparator);
                break;
        }

        /* --------------------------------------------------
         * 3. Enforce limit
         * -------------------------------------------------- */
        selection.ensureLimit(limit);
    }

    private void addFiltered(TargetSelection selection) {
        for (LiveFighter f : selection.getOpponentTeam()) {
            if (!isValidTarget(f, selection.getSimAPI())) continue;
            if (typeFilter != null) {
                if (!typeFilter.check(f)) {
                    continue;
                }
            }

            float value;

            // For HP the tested value is current HP; every other stat tests its raw value, and the
            // window width always comes from the raw stat.
            if (stat == MStat.HP) {
                value = f.getCurrHp();
            } else {
                value = f.getRawStat(stat);
            }

            // The range scales with the raw stat: HP with point 50, range 0.2 and raw HP 200 gives
            // a width of 40, keeping current HP from 10 to 90 inclusive. With the default infinite
            // range, a raw stat of 0 gives NaN, both tests are false and the fighter is kept,
            // while a negative raw stat gives negative infinity and the fighter is skipped.
            float dynamicRange = f.getRawStat(stat) * rangePercent;

            // point + dynamic range
            if (value < point - dynamicRange) continue;
            if (value > point + dynamicRange) continue;

            selection.addResult(f);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("stat[");
        // Point 50, range 0.2, DESC, limit 0 and no filter print the stat id followed by ",
        // pt=50.0, rng%=0.2, desc"; limit and type appear only when positive or set.
        sb.append(stat.getId());

        if (point != 0.0f) {
            sb.append(", pt=").append(point);
        }
        if (rangePercent != Float.POSITIVE_INFINITY) {
            sb.append(", rng%=").append(rangePercent);
        }
        sb.append(", ")
            .append(sortOrder.name().toLowerCase(Locale.US));
        if (limit > 0) {
            sb.append(", lim=").append(limit);
        }
        if (typeFilter != null) {
            sb.append(", type=").append(typeFilter);
        }
        sb.append("]");

        return sb.toString();
    }

    @Override
    public boolean isValidTarget(LiveFighter f, IRealTimeFightSimAPI sim) {
        return LFSelectorDefaults.defaultIsValidTarget(this, f, sim);
    }

    @Override
    public void write(Json json) {
        LFSelectorDefaults.defaultWrite(this, json);
    }
}
