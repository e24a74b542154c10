/*
 * Selects opponents by their distance value. apply keeps each opponent that passes isValidTarget,
 * the optional type filter and a window of point ± range on getDistance, sorts the kept fighters
 * by distance in the configured order, then passes the limit to ensureLimit. With the defaults
 * (point 0, infinite range, ascending, limit Integer.MAX_VALUE) every valid opponent is kept,
 * smallest distance first.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.selector.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.sim.IRealTimeFightSimAPI;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.args.SelectorSortOrder;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.args.SelectorTargetType;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;

import java.util.Comparator;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFPositionSelector implements LFSelector {
    private static final Logger log = LoggerFactory.getLogger(LFPositionSelector.class);

    /**
     * These comparators hold no state, so one static instance is shared by every selector;
     * Float.compare gives a consistent order even for NaN and signed zeros.
     */
    private static final Comparator<LiveFighter> ascComparator = (f1, f2) -> {
        return Float.compare(f1.getDistance(), f2.getDistance());
    };

    private static final Comparator<LiveFighter> descComparator = (f1, f2) -> {
        return Float.compare(f2.getDistance(), f1.getDistance());
    };

    private SelectorTargetType typeFilter;

    private float point = 0.0f;
    /**
     * Infinite range makes point - range negative infinity and point + range positive infinity, so
     * the window admits any finite distance.
     */
    private float range = Float.POSITIVE_INFINITY;
    private SelectorSortOrder sortOrder = SelectorSortOrder.ASC;
    private int limit = Integer.MAX_VALUE;


    public float getPoint() {
        return point;
    }

    public float getRange() {
        return range;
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


    @Override
    public void read(Json json, JsonValue jsonData) {
        if (jsonData == null) {
            return;
        }

        // Missing keys fall back to the same values as the field initializers, with "sort" read as
        // "asc" when absent.
        point = jsonData.getFloat("point", 0.0f);
        range = jsonData.getFloat("range", Float.POSITIVE_INFINITY);
        sortOrder = SelectorSortOrder.fromString(jsonData.getString("sort", "asc"));
        limit = jsonData.getInt("limit", Integer.MAX_VALUE);
        this.typeFilter = SelectorTargetType.fromString(jsonData.getString("type_filter", null));
    }

    @Override
    public void apply(TargetSelection selection) {
        /* --------------------------------------------------
         * 1. Filter by typeFilter + visibility + point/range
         * -------------------------------------------------- */
        addFiltered(selection);


        /* --------------------------------------------------
         * 2. Sort according to sortOrder
         * -------------------------------------------------- */
        switch (sortOrder) {
            case ASC:
                selection.sort(ascComparator);
                break;
            case DESC:
                selection.sort(descComparator);
                break;
            // Any sort order other than ASC or DESC leaves the results in the order they were
            // added.
            default:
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

            float dist = f.getDistance();

            // point + range
            if (dist < point - range) continue;
            if (dist > point + range) continue;

            selection.addResult(f);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("pos[");

        // Point and range print only when not default, each followed by ", ", but the limit prints
        // whenever positive, so the defaults give "pos[asc, lim=2147483647]"; point 5, range 2,
        // DESC and limit 3 give "pos[pt=5.0, rng=2.0, desc, lim=3]".
        if (point != 0.0f) {
            sb.append("pt=").append(point).append(", ");
        }
        if (range != Float.POSITIVE_INFINITY) {
            sb.append("rng=").append(range).append(", ");
        }
        sb.append(sortOrder.name().toLowerCase(Locale.US));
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
