/*
 * Picks a random subset of the opponent team. apply collects every opponent that passes
 * isValidTarget and the optional type filter, shuffles the collected results, then caps them with
 * the limit read from the "type_filter" and "limit" args.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.selector.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.sim.IRealTimeFightSimAPI;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.args.SelectorTargetType;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;

public class LFBroadSelector implements LFSelector {
    private SelectorTargetType typeFilter;
    private int limit = Integer.MAX_VALUE;

    public SelectorTargetType getTypeFilter() {
        return typeFilter;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // With no args object the field defaults stay: no type filter and a limit of
        // Integer.MAX_VALUE.
        if (jsonData == null) {
            return;
        }

        this.typeFilter = SelectorTargetType.fromString(jsonData.getString("type_filter", null));
        this.limit = jsonData.getInt("limit", Integer.MAX_VALUE);
    }

    @Override
    public void apply(TargetSelection selection) {
        addFiltered(selection);
        // Shuffling before ensureLimit means whichever entries survive the cap come from a random
        // order rather than team order.
        selection.shuffle();
        selection.ensureLimit(limit);
    }

    private void addFiltered(TargetSelection selection) {
        for (LiveFighter f : selection.getOpponentTeam()) {
            // isValidTarget runs before the type filter, so the filter only ever sees targetable,
            // living opponents in visible range.
            if (!isValidTarget(f, selection.getSimAPI())) continue;
            if (typeFilter != null) {
                if (!typeFilter.check(f)) {
                    continue;
                }
            }
            selection.addResult(f);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("broad[");

        // Each part is printed only when set, and the comma appears only when both are present; a
        // limit of 3 with no filter gives "broad[lim=3]".
        if (typeFilter != null) {
            sb.append("type=").append(typeFilter);
        }
        if (limit != Integer.MAX_VALUE) {
            if (typeFilter != null) {
                sb.append(", ");
            }
            sb.append("lim=").append(limit);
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
