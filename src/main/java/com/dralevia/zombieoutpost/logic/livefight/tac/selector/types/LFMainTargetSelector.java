/*
 * Yields at most one fighter: the owner's last target if it still passes isValidTarget, otherwise
 * whatever acquireMainTarget returns, if that passes too.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.selector.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.sim.IRealTimeFightSimAPI;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;

public class LFMainTargetSelector implements LFSelector {

    @Override
    public void read(Json json, JsonValue jsonData) {
    }

    @Override
    public void apply(TargetSelection selection) {
        LiveFighter owner = selection.getOwner();
        // Without an owner there is no last target to reuse, so the selection is left empty.
        if (owner == null) return;

        LiveFighter lastTarget = owner.lastTarget;
        // A valid last target wins, so acquireMainTarget is called only when it fails; a null,
        // dead, untargetable or out-of-range last target falls through to it.
        if (isValidTarget(lastTarget, selection.getSimAPI())) {
            selection.addResult(lastTarget);
            return;
        }

        LiveFighter mainTarget = selection.acquireMainTarget();
        if (isValidTarget(mainTarget, selection.getSimAPI())) {
            selection.addResult(mainTarget);
        }
    }

    @Override
    public String toString() {
        return "mainTarget";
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
