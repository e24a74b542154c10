/*
 * Adds the selection's owner as the only result; it takes no args.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.selector.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.sim.IRealTimeFightSimAPI;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;

public class LFSelfSelector implements LFSelector {

    @Override
    public void read(Json json, JsonValue jsonData) {
    }

    @Override
    public void apply(TargetSelection selection) {
        // The owner is added directly, without isValidTarget or a null test, so a dead,
        // untargetable or out-of-range owner is still selected, and a null owner reaches addResult
        // as is.
        selection.addResult(selection.getOwner());
    }

    @Override
    public String toString() {
        return "self";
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
