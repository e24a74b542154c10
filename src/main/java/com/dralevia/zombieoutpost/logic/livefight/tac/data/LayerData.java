/*
 * Builds one layer of a tactical boost from a json object by pairing an effect executor's data
 * with a target selector. read needs both an "executor" and a "selector" block and checks for both
 * before parsing either. It then hands each block to its factory, and the getters return what the
 * last read stored.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.ExecutorDataFactory;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.types.LFBoostEffectExecutorData;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.SelectorDataFactory;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.types.LFSelector;

public class LayerData implements Json.Serializable {
    private LFBoostEffectExecutorData executorData;
    private LFSelector selector;

    public LFBoostEffectExecutorData getExecutorData() {
        return executorData;
    }

    public LFSelector getSelector() {
        return selector;
    }

    @Override
    public void write(Json json) {

    }

    @Override
    public void read(Json json, JsonValue jsonValue) {
        // Each of these checks throws IllegalArgumentException before either field is assigned.
        if (jsonValue == null) {
            throw new IllegalArgumentException("Layer json is required");
        }

        JsonValue executorJson = jsonValue.get("executor");
        JsonValue selectorJson = jsonValue.get("selector");

        if (executorJson == null) {
            throw new IllegalArgumentException("Layer missing executor block");
        }

        if (selectorJson == null) {
            throw new IllegalArgumentException("Layer missing selector block");
        }

        // The executor is read before the selector, so if the selector factory throws,
        // executorData already holds the new value.
        executorData = ExecutorDataFactory.readExecutorData(json, executorJson);
        selector = SelectorDataFactory.readSelector(json, selectorJson);
    }
}
