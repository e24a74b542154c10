package com.dralevia.zombieoutpost.logic.livefight.world;

import com.badlogic.gdx.utils.Pool;

import lombok.Getter;

public class LifeTimeComponent implements Pool.Poolable {

    /**
     * How much time this entity has been alive.
     */
    public float aliveSeconds;

    /**
     * How much time this entity should live. <b>0</b> if the entity is unbounded.
     */
    @Getter
    private float duration;

    /**
     * Setting a duration also restarts the age count, so a reused entity's new lifetime starts
     * from zero.
     */
    public void setDuration(float v) {
        aliveSeconds = 0f;
        this.duration = v;
    }

    /**
     * @return <b>true</b> if entity has a time limit.
     */
    public boolean isTimed() {
        // A zero or negative duration counts as unbounded.
        return duration > 0f;
    }

    @Override
    public void reset() {
        setDuration(0f);
        aliveSeconds = 0;
    }
}
