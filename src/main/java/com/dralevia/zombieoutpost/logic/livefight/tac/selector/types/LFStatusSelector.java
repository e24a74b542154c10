/*
 * Selects opponents carrying the special status named by the "status" arg. Only POISON is handled:
 * apply adds every opponent whose isPoisoned is true, and any other status adds nothing.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.selector.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.sim.IRealTimeFightSimAPI;
import com.dralevia.zombieoutpost.logic.livefight.states.FighterSpecialStatus;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;

import java.util.Objects;

public class LFStatusSelector implements LFSelector {
    private FighterSpecialStatus status;

    public FighterSpecialStatus getStatus() {
        return status;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Args must exist and hold a "status" entry that fromName resolves, since a null result
        // makes requireNonNull throw NullPointerException.
        this.status =Objects.requireNonNull(FighterSpecialStatus.fromName(jsonData.getString("status")));
    }

    @Override
    public void apply(TargetSelection selection) {
        switch (status) {
            case POISON:
                // No isValidTarget call is made here, so poisoned opponents are added even if
                // dead, untargetable or out of visible range.
                for (LiveFighter f : selection.getOpponentTeam()) {
                    if (f.isPoisoned()) {
                        selection.addResult(f);
                    }
                }
                break;
        }
    }

    @Override
    public String toString() {
        // The text is the same for every status and does not say which one is selected.
        return "status";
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
