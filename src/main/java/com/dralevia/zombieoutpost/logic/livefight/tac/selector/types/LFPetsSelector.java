/*
 * Selects every fighter on the owner's own team whose fighter type is PET; it takes no args.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.selector.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.sim.IRealTimeFightSimAPI;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;

public class LFPetsSelector implements LFSelector {
    @Override
    public void read(Json json, JsonValue jsonData) {
    }

    @Override
    public void apply(TargetSelection selection) {
        // Unlike the opponent selectors, this loop never calls isValidTarget, so pets are added
        // whatever their targetable, dead or visibility state; results keep own-team order and no
        // limit is applied.
        for (LiveFighter f : selection.getOwnTeam()) {
            if (f.getFighterType() == LiveFighter.FighterType.PET) {
                selection.addResult(f);
            }
        }
    }

    @Override
    public String toString() {
        return "pets";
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
