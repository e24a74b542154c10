/*
 * Contract for target selectors: apply adds chosen fighters to a TargetSelection, isValidTarget
 * screens candidates, and the libGDX Json.Serializable parent supplies read and write for loading
 * args.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.selector.types;

import com.badlogic.gdx.utils.Json;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.sim.IRealTimeFightSimAPI;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;

public interface LFSelector extends Json.Serializable {
    void apply(TargetSelection selection);
    boolean isValidTarget(LiveFighter f, IRealTimeFightSimAPI sim);
    void write(Json json);
}
