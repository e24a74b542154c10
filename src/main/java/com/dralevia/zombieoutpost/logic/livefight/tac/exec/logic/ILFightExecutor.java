/*
 * Contract for one kind of tactical effect: applyEffect acts using typed effect data and a
 * context, while revertEffect and reset default to no-ops for executors that keep no state.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic;

import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.types.LFBoostEffectExecutorData;

public interface ILFightExecutor<T extends LFBoostEffectExecutorData> extends Pool.Poolable {

    default void revertEffect() {}

    void applyEffect(T boostEffect, LFBoostContext context);

    default void reset() {
    }
}
