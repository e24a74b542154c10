/*
 * Declares two tactical-effect callbacks with empty default bodies, so an implementer overrides
 * only the hooks it cares about and inherits no-ops for the rest.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;

public interface ILFTacticalEffectListener {
    /**
     * Receives the whole boost context and target selection, unlike the per-fighter callback
     * below.
     */
    default void onTacticalLayerActivated(LFBoostContext ctx, TargetSelection selection, LFBoostLayer layer, TacticalEffectData data) {}
    default void onTacticalEffectApplied(LiveFighter actor, LiveFighter target, LFBoostLayer layer, TacticalEffectData data) {}
}
