/*
 * Turns executor json into typed executor data and pairs each data type with the executor that
 * runs it. Two static maps keyed by LFExecutorType are filled once in the static block and hold
 * the data constructor and the executor constructor for each type. readExecutorData resolves the
 * json "name" to a type, creates that type's data object, attaches an optional tactical effect and
 * then lets the data read its "args". obtainExecutor later uses the data's type to create a
 * matching executor.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic.ILFightExecutor;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic.LFDamageExecutor;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic.LFHealExecutor;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic.LFStatChangeExecutor;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic.LFStatusExecutor;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic.LFTargetSwitchExecutor;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.types.LFBoostEffectExecutorData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.types.LFDamageExecutorData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.types.LFHealExecutorData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.types.LFStatExecutorData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.types.LFStatusExecutorData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.types.LFTargetSwitchExecutorData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExecutorDataFactory {
    private static final Logger log = LoggerFactory.getLogger(ExecutorDataFactory.class);

    /**
     * Reading a type that has no entry here throws IllegalStateException.
     */
    private static final ObjectMap<LFExecutorType, Supplier<? extends LFBoostEffectExecutorData>> DATA_SUPPLIERS = new ObjectMap<>();
    private static final ObjectMap<LFExecutorType, Supplier<ILFightExecutor<? extends LFBoostEffectExecutorData>>> EXECUTOR_SUPPLIERS = new ObjectMap<>();


    static {
        // Each type registers its data constructor and its executor constructor side by side; STAT
        // pairs with LFStatChangeExecutor and TARGET with LFTargetSwitchExecutor.
        DATA_SUPPLIERS.put(LFExecutorType.DAMAGE, LFDamageExecutorData::new);
        EXECUTOR_SUPPLIERS.put(LFExecutorType.DAMAGE, LFDamageExecutor::new);

        DATA_SUPPLIERS.put(LFExecutorType.HEAL, LFHealExecutorData::new);
        EXECUTOR_SUPPLIERS.put(LFExecutorType.HEAL, LFHealExecutor::new);

        DATA_SUPPLIERS.put(LFExecutorType.STAT, LFStatExecutorData::new);
        EXECUTOR_SUPPLIERS.put(LFExecutorType.STAT, LFStatChangeExecutor::new);

        DATA_SUPPLIERS.put(LFExecutorType.STATUS, LFStatusExecutorData::new);
        EXECUTOR_SUPPLIERS.put(LFExecutorType.STATUS, LFStatusExecutor::new);

        DATA_SUPPLIERS.put(LFExecutorType.TARGET, LFTargetSwitchExecutorData::new);
        EXECUTOR_SUPPLIERS.put(LFExecutorType.TARGET, LFTargetSwitchExecutor::new);
    }


    /**
     * Each call builds a new executor through the registered constructor; the cast to the base
     * data type is unchecked, so callers must pass data whose runtime class matches the executor
     * registered for its type.
     */
    public static ILFightExecutor<LFBoostEffectExecutorData> obtainExecutor(LFBoostEffectExecutorData data) {
        LFExecutorType lfExecutorType = data.getType();
        Supplier<? extends ILFightExecutor<?>> executorSupplier = EXECUTOR_SUPPLIERS.get(lfExecutorType);
        return (ILFightExecutor<LFBoostEffectExecutorData>) executorSupplier.get();
    }

    private ExecutorDataFactory() {
    }

    public static LFBoostEffectExecutorData readExecutorData(Json json, JsonValue executorJson) {
        // Checks run in this order: block, name, known type, registered supplier, args; each
        // failure throws before any data object is created.
        if (executorJson == null) {
            throw new IllegalArgumentException("Executor json block is required");
        }

        String executorName = executorJson.getString("name", null);

        if (executorName == null) {
            throw new IllegalArgumentException("Executor name is missing");
        }

        final LFExecutorType executorType = LFExecutorType.fromName(executorName);
        if (executorType == null) {
            throw new IllegalArgumentException("Unknown executor type: " + executorName);
        }

        Supplier<? extends LFBoostEffectExecutorData> supplier = DATA_SUPPLIERS.get(executorType);
        if (supplier == null) {
            throw new IllegalStateException("No supplier registered for executor type: " + executorName);
        }

        JsonValue argsJson = executorJson.get("args");
        if (argsJson == null) {
            throw new IllegalArgumentException("Executor args block is missing for " + executorName);
        }

        LFBoostEffectExecutorData executorData = supplier.get();

        // An "effect" block beside "args" takes precedence, and only when it is absent is one
        // looked for inside "args".
        JsonValue effectJson = executorJson.get("effect");
        if (effectJson == null) {
            effectJson = argsJson.get("effect");
        }

        if (effectJson != null) {
            TacticalEffectData effectData = new TacticalEffectData();
            effectData.read(json, effectJson);
            // A missing effect name is only logged, and the effect data is still attached.
            if (effectData.getEffect() == null) {
                log.info("Missing tactical effect {}", effectJson.getString("name", null));
            }
            executorData.setTacticalEffect(effectData);
        }

        // The args are read after the tactical effect has been attached.
        executorData.read(json, argsJson);

        return executorData;
    }
}
