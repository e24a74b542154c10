/*
 * Holds the settings of a damage executor. A damage formula and the scheduling data are read from
 * one JSON object. The tactical effect is never read from JSON and is only attached later through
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

public class LFDamageExecutorData implements LFBoostEffectExecutorData {

    private Formula damageExpression;
    private TacticalEffectData tacticalEffect;

    /**
     * Created once and filled in place by read, so getScheduler returns the same instance each
     * time.
     */
    private final LFSchedulingData scheduler = new LFSchedulingData();

    public Formula getDamageExpression() {
        return damageExpression;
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
        // The "dmg" key is required, because libGDX getString without a default throws when the
        // key is absent.
        damageExpression = new Formula(jsonData.getString("dmg"));

        // The scheduling fields sit in the same JSON object as "dmg", so the whole object is
        // passed on.
        scheduler.read(jsonData);
    }

    @Override
    public void setTacticalEffect(@Null TacticalEffectData tacticalEffect) {
        this.tacticalEffect = tacticalEffect;
    }

    /**
     * Produces text such as damage[dmg=<formula>, fx=<effect>], and leaves out the fx part while
     * no tactical effect is set.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("damage");
        sb.append("[");
        sb.append("dmg=").append(damageExpression);

        if(tacticalEffect != null) {
            sb.append(", fx=").append(tacticalEffect.getEffect());
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public LFExecutorType getType() {
        return LFExecutorType.DAMAGE;
    }
}
