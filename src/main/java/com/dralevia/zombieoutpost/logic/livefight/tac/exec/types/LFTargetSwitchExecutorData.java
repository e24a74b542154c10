/*
 * Holds a target-switch executor. It combines a selector built from the "target" JSON child with
 * scheduling data read from the enclosing object. An optional tactical effect is attached
 * afterwards.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Null;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.LFExecutorType;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.LFSchedulingData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.SelectorDataFactory;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.types.LFSelector;

public class LFTargetSwitchExecutorData implements LFBoostEffectExecutorData {

    private LFSelector switchSelector;
    /**
     * getSchedulingData and getScheduler both return this one final instance.
     */
    private final LFSchedulingData schedulingData = new LFSchedulingData();
    private TacticalEffectData tacticalEffect;

    public LFSchedulingData getSchedulingData() {
        return schedulingData;
    }

    public LFSelector getSwitchSelector() {
        return switchSelector;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // The scheduling fields come from the parent object itself, while SelectorDataFactory
        // builds the selector from its "target" child with the same Json instance.
        schedulingData.read(jsonData);

        switchSelector = SelectorDataFactory.readSelector(json, jsonData.get("target"));
    }

    @Override
    public LFSchedulingData getScheduler() {
        return schedulingData;
    }

    @Override
    public @Null TacticalEffectData getTacticalEffect() {
        return tacticalEffect;
    }

    @Override
    public void setTacticalEffect(@Null TacticalEffectData tacticalEffect) {
        this.tacticalEffect = tacticalEffect;
    }

    @Override
    public LFExecutorType getType() {
        return LFExecutorType.TARGET;
    }

    /**
     * Unlike the other executor types, no brackets are added here: the selector's own text follows
     * "targetSwitch" directly, then ", fx=" and the effect when one is set.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("targetSwitch");
        sb.append(switchSelector.toString());


        if(tacticalEffect != null) {
            sb.append(", fx=").append(tacticalEffect.getEffect());
        }
        return sb.toString();
    }

}
