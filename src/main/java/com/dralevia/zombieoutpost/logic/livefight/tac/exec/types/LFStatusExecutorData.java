/*
 * Holds a special-status executor. It reads the status by name together with its own duration and
 * offset, plus scheduling data from the same JSON object. The optional tactical effect is attached
 * later through the setter.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec.types;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Null;
import com.dralevia.zombieoutpost.logic.livefight.states.FighterSpecialStatus;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.LFExecutorType;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.LFSchedulingData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;

import java.util.Locale;

public class LFStatusExecutorData implements LFBoostEffectExecutorData {
    private FighterSpecialStatus status;
    /**
     * This duration and the offset below belong to the status itself and are separate from the
     * duration and offset kept in the scheduling data.
     */
    private float duration;
    private float offset;
    private TacticalEffectData tacticalEffect;

    private LFSchedulingData scheduler = new LFSchedulingData();

    public FighterSpecialStatus getStatus() {
        return status;
    }

    public float getDuration() {
        return duration;
    }

    public float getOffset() {
        return offset;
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
        // Lower-casing with Locale.US lets the JSON use any case, and the result does not depend
        // on the device locale.
        status = FighterSpecialStatus.fromName(jsonData.getString("status").toLowerCase(Locale.US));
        // Both the duration and the offset default to 0 when absent, while the "status" key is
        // required.
        duration = jsonData.getFloat("duration", 0f);
        offset = jsonData.getFloat("offset", 0f);

        scheduler.read(jsonData);
    }

    @Override
    public void setTacticalEffect(@Null TacticalEffectData tacticalEffect) {
        this.tacticalEffect = tacticalEffect;
    }

    /**
     * Example: a duration of 2 and no offset give status[<NAME>, dur=2.0, off=0.0].
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("status");
        sb.append("[");
        sb.append(status.name());

        sb.append(", dur=").append(duration);
        sb.append(", off=").append(offset);

        if(tacticalEffect != null) {
            sb.append(", fx=").append(tacticalEffect.getEffect());
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public LFExecutorType getType() {
        return LFExecutorType.STATUS;
    }

}
