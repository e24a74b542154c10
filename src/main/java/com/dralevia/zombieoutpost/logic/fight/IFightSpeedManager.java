/*
 * Contract for fight time-scale control: a scale picked by cycling, plus an optional hold-to-slow
 * mode with its own scale, press threshold and transition times, advanced by update.
 */
package com.dralevia.zombieoutpost.logic.fight;

public interface IFightSpeedManager {

    void reset();

    void setHoldToSlowEnabled(boolean enabled);

    void configureHoldToSlow(float slowedTimeScale, float pressThresholdSeconds, float slowInSeconds, float slowOutSeconds);

    void cycleTimeScale();

    void onHoldPressed();

    void onHoldReleased();

    void update(float deltaSeconds);

    float getSelectedTimeScale();

    float getEffectiveTimeScale();

    float getDisplayTimeScale();

    boolean isHoldActive();

}
