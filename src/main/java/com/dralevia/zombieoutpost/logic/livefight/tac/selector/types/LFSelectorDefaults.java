/*
 * Shared helpers for selectors. A target is valid only when it is non-null, targetable, not dead
 * and reported in visible range by the simulation, with the null test first; defaultWrite emits
 * nothing, so delegating selectors write no fields.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.selector.types;

import com.badlogic.gdx.utils.Json;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.sim.IRealTimeFightSimAPI;

public final class LFSelectorDefaults {
    public static boolean defaultIsValidTarget(LFSelector s, LiveFighter f, IRealTimeFightSimAPI sim) {
        return f != null && f.isTargetable() && !f.isDead() && sim.isFighterInVisibleRange(f);
    }

    public static void defaultWrite(LFSelector s, Json json) {
    }
}
