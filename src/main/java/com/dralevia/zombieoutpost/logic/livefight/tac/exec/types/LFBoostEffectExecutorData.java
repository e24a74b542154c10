/*
 * Defines the shared contract for executor data read from JSON: each type exposes its scheduling
 * data and its executor type, plus an optional tactical effect that is attached after reading.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Null;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.LFExecutorType;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.LFSchedulingData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;

public interface LFBoostEffectExecutorData extends Json.Serializable {

    LFSchedulingData getScheduler();

    @Null
    TacticalEffectData getTacticalEffect();

    void setTacticalEffect(@Null TacticalEffectData tacticalEffect);

    LFExecutorType getType();

    // Executor data is only read; writing produces nothing
    @Override
    default void write(Json json) {
    }
}
