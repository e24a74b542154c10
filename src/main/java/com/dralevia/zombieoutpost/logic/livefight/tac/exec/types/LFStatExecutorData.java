/*
 * Holds a stat modifier executor. A stat is resolved from its id under "stat" and paired with a
 * float multiplier under "mul". Both are read from the same JSON object as the scheduling data,
 * and the tactical effect is set separately.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Null;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.LFExecutorType;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.LFSchedulingData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.missions.MStat;

public class LFStatExecutorData implements LFBoostEffectExecutorData {
    private MStat stat;
    /**
     * The multiplier is stored exactly as read, and no range is enforced here.
     */
    private float mul;
    private TacticalEffectData tacticalEffect;

    private final LFSchedulingData scheduler = new LFSchedulingData();

    public MStat getStat() {
        return stat;
    }

    public float getMul() {
        return mul;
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
        // The id string is resolved to an MStat through MStat.fromId before the multiplier is
        // read.
        stat = MStat.fromId(jsonData.getString("stat"));
        // No default is given, unlike the status executor, so a missing "mul" key makes getFloat
        // throw.
        mul = jsonData.getFloat("mul");

        scheduler.read(jsonData);
    }

    @Override
    public void setTacticalEffect(@Null TacticalEffectData tacticalEffect) {
        this.tacticalEffect = tacticalEffect;
    }

    /**
     * Example: a multiplier of 1.5 prints as stat[<id> x1.5], and ", fx=<effect>" is appended when
     * an effect is set.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("stat");
        sb.append("[");
        sb.append(stat.getId()).append(" x").append(mul);

        if(tacticalEffect != null) {
            sb.append(", fx=").append(tacticalEffect.getEffect());
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public LFExecutorType getType() {
        return LFExecutorType.STAT;
    }
}
