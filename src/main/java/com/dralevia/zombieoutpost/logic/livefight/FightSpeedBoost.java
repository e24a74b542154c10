/*
 * Tracks one keyed speed multiplier and how long it has run; the owner ticks it each frame and
 * drops it once it reports expired.
 */
package com.dralevia.zombieoutpost.logic.livefight;

public class FightSpeedBoost {
    private final String key;
    private float boostMul;
    private float durationSeconds;
    private float elapsedSeconds;

    public String getKey() {
        return key;
    }

    public float getBoostMul() {
        return boostMul;
    }

    public float getDurationSeconds() {
        return durationSeconds;
    }

    public float getElapsedSeconds() {
        return elapsedSeconds;
    }

    public FightSpeedBoost(String key, float boostMul, float durationSeconds) {
        this.key = key;
        // Routing through refresh sets multiplier and duration and zeroes elapsed time, so a new
        // boost and a refreshed one start the same way.
        refresh(boostMul, durationSeconds);
    }

    public void refresh(float boostMul, float durationSeconds) {
        this.boostMul = boostMul;
        this.durationSeconds = durationSeconds;
        this.elapsedSeconds = 0f;
    }

    /**
     * A duration of zero or below means the boost never expires by itself and must be removed by
     * key; tick then leaves elapsed at zero.
     */
    public boolean isManualLifetime() {
        return durationSeconds <= 0f;
    }

    public void tick(float deltaTime) {
        if (isManualLifetime()) {
            return;
        }

        elapsedSeconds += deltaTime;
    }

    public boolean isExpired() {
        // Example: a 2 second boost ticked by 0.5 seconds expires on the fourth tick, when elapsed
        // reaches 2.
        return !isManualLifetime() && elapsedSeconds >= durationSeconds;
    }
}
