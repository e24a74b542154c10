/*
 * Holds the settings of a heal executor. A heal formula under "heal" and the scheduling data are
 * read from the same JSON object, and the optional tactical effect is attached afterwards through
 * the setter.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Null;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.LFExecutorType;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.LFSchedulingData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;

public class LFHealExecutorData implements LFBoostEffectExecutorData {
    private Formula healExpression;
    private TacticalEffectData tacticalEffect;

    /**
     * Final and filled in place by read, so every caller of getScheduler sees the same object.
     */
    private final LFSchedulingData scheduler = new LFSchedulingData();

    public Formula getHealExpression() {
        return healExpression;
    }
    @Override
    public @Null TacticalEffectData getTacticalEffect() {
        return tacticalEffect;
    }

    @Override
    public LFSchedulingData getScheduler() {
        return scheduler;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // There is no default value, so a missing "heal" key makes getString throw before the
        // scheduler is read.
        healExpression = new Formula(jsonData.getString("heal"));

        scheduler.read(jsonData);
    }

    @Override
    public void setTacticalEffect(@Null TacticalEffectData tacticalEffect) {
        this.tacticalEffect = tacticalEffect;
    }

    /**
     * Gives heal[hp=<formula>], with ", fx=<effect>" added before the closing bracket only when a
     * tactical effect is set.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("heal");
        sb.append("[");
        sb.append("hp=").append(healExpression);

        if(tacticalEffect != null) {
            sb.append(", fx=").append(tacticalEffect.getEffect());
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public LFExecutorType getType() {
        return LFExecutorType.HEAL;
    }
}
