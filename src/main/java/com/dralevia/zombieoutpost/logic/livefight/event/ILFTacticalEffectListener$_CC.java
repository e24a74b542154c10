/*
 * Holds static do-nothing counterparts of the two tactical listener callbacks. Each one takes the
 * listener instance as an explicit first parameter, followed by the same arguments as the matching
 * interface method.
 */
package com.dralevia.zombieoutpost.logic.livefight.event;

import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;

public final class ILFTacticalEffectListener$_CC {
    /**
     * Ignores every argument and returns at once.
     */
    public static void $default$onTacticalLayerActivated(ILFTacticalEffectListener _this, LFBoostContext ctx, TargetSelection selection, LFBoostLayer layer, TacticalEffectData data) {
    }

    /**
     * Also a no-op: neither fighter nor the layer data is read.
     */
    public static void $default$onTacticalEffectApplied(ILFTacticalEffectListener _this, LiveFighter actor, LiveFighter target, LFBoostLayer layer, TacticalEffectData data) {
    }
}
