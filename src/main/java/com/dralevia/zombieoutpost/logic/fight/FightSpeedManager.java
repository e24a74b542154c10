/*
 * Decides how fast a fight runs by combining the speed the player picked, which
 * FightTimeScaleController cycles through, with a hold-to-slow gesture. onHoldPressed and
 * onHoldReleased only record input; update must be called every frame to count the hold delay,
 * switch hold on and interpolate effectiveTimeScale toward its target. While holdActive is set,
 * the display scale reports the slowed target; otherwise it reports the selected speed. A release
 * that comes after the hold has started eases back to the selected speed over holdOutDuration
 * instead of jumping there.
 */
package com.dralevia.zombieoutpost.logic.fight;

import com.badlogic.gdx.math.MathUtils;
import com.dralevia.engine.BUILD_CONFIG_DATA;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FightSpeedManager implements IFightSpeedManager {
    /**
     * Defaults for the hold: the press must last 0.15 s, then speed eases to 0.25x over 0.1 s and
     * back over 0.1 s after release.
     */
    private static final float DEFAULT_HOLD_DELAY = 0.15f;
    private static final float DEFAULT_HOLD_TARGET_TIME_SCALE = 0.25f;
    private static final float DEFAULT_HOLD_IN_DURATION = 0.1f;
    private static final float DEFAULT_HOLD_OUT_DURATION = 0.1f;
    private static final boolean HOLD_DEBUG_LOGS_ENABLED = false;
    private static final Logger log = LoggerFactory.getLogger(FightSpeedManager.class);
    private final FightTimeScaleController timeScaleController = new FightTimeScaleController();

    private float holdDelay = DEFAULT_HOLD_DELAY;
    private float holdTargetTimeScale = DEFAULT_HOLD_TARGET_TIME_SCALE;
    private float holdInDuration = DEFAULT_HOLD_IN_DURATION;
    private float holdOutDuration = DEFAULT_HOLD_OUT_DURATION;
    /**
     * The multiplier callers should apply to fight time. It differs from the selected speed only
     * while a hold or one of its transitions is in progress.
     */
    private float effectiveTimeScale = 1f;
    private boolean holdPressed = false;
    private boolean holdActive = false;
    private boolean lerpActive = false;
    /**
     * Seconds the current press has lasted. It grows only while nothing has started yet, so it
     * measures the wait before the hold begins.
     */
    private float holdPressedDuration = 0f;
    /**
     * Start, end, length and progress of the running transition; update uses these only while
     * lerpActive is true.
     */
    private float lerpFrom = 1f;
    private float lerpTo = 1f;
    private float lerpDuration = 0f;
    private float lerpElapsed = 0f;
    private boolean holdToSlowEnabled = true;

    @Override
    public void configureHoldToSlow(float holdDelay, float holdTargetTimeScale, float holdInDuration, float holdOutDuration) {
        // Negative values are raised to 0. A zero duration makes the transition finish on its
        // first update, and a zero delay starts the hold on the first update after a press.
        this.holdDelay = Math.max(0f, holdDelay);
        this.holdTargetTimeScale = Math.max(0f, holdTargetTimeScale);
        this.holdInDuration = Math.max(0f, holdInDuration);
        this.holdOutDuration = Math.max(0f, holdOutDuration);
        if (isHoldDebugLogsEnabled()) {
            log.info("Configured hold-to-slow: delay={}, target={}, inDuration={}, outDuration={}", this.holdDelay, this.holdTargetTimeScale, this.holdInDuration, this.holdOutDuration);
        }
    }

    @Override
    public void setHoldToSlowEnabled(boolean enabled) {
        this.holdToSlowEnabled = enabled;
    }

    @Override
    public void update(float delta) {
        // This runs before the enabled check, so press time keeps adding up while hold-to-slow is
        // disabled; if it is enabled again while the press is still held and the delay has passed,
        // the hold starts on the next update.
        if (holdPressed && !holdActive && !lerpActive) {
            holdPressedDuration += delta;
        }

        // When disabled, any hold or transition is dropped and the selected speed applies
        // directly; holdPressed is left set.
        if (!holdToSlowEnabled) {
            holdActive = false;
            lerpActive = false;
            effectiveTimeScale = getSelectedTimeScale();
            return;
        }

        // For example, with a 0.15 s delay and 0.1 s frames, the second update after the press
        // brings the press time to 0.2 s and the hold starts.
        if (holdPressed && !holdActive && !lerpActive && holdPressedDuration >= holdDelay) {
            holdActive = true;
            if (isHoldDebugLogsEnabled()) {
                log.info("Hold activated: selected={}, display={}, effective={}, pressedDuration={}", getSelectedTimeScale(), getDisplayTimeScale(), effectiveTimeScale, holdPressedDuration);
            }
            startLerp(holdTargetTimeScale, holdInDuration);
        }

        if (lerpActive) {
            lerpElapsed += delta;
            // A transition started in this same update already advances by delta here. For
            // example, going from 1 to 0.25 over 0.1 s, a 0.05 s frame gives progress 0.5 and a
            // scale of 0.625.
            float progress = lerpDuration <= 0f ? 1f : lerpElapsed / lerpDuration;
            progress = MathUtils.clamp(progress, 0f, 1f);
            effectiveTimeScale = MathUtils.lerp(lerpFrom, lerpTo, progress);
            if (progress >= 1f) {
                lerpActive = false;
                if (isHoldDebugLogsEnabled()) {
                    log.info("Hold lerp complete: selected={}, display={}, effective={}", getSelectedTimeScale(), getDisplayTimeScale(), effectiveTimeScale);
                }
            }
            // Returning here keeps the hold and selected-speed assignments below from overriding
            // the interpolated value. They apply from the update after the transition ends.
            return;
        }

        if (holdActive) {
            effectiveTimeScale = holdTargetTimeScale;
        } else {
            effectiveTimeScale = getSelectedTimeScale();
        }
    }

    @Override
    public void reset() {
        timeScaleController.reset();
        // Must come after timeScaleController.reset so the effective speed is the first selectable
        // speed and not the one selected before.
        effectiveTimeScale = getSelectedTimeScale();
        holdPressed = false;
        holdActive = false;
        lerpActive = false;
        holdToSlowEnabled = true;
        holdPressedDuration = 0f;
        lerpFrom = effectiveTimeScale;
        lerpTo = effectiveTimeScale;
        lerpDuration = 0f;
        lerpElapsed = 0f;
        if (isHoldDebugLogsEnabled()) {
            log.info("Fight speed manager reset: selected={}, display={}, effective={}", getSelectedTimeScale(), getDisplayTimeScale(), effectiveTimeScale);
        }
    }

    @Override
    public void cycleTimeScale() {
        timeScaleController.cycleTimeScale();
        // During a hold or transition the new speed is only stored. A release reads it at that
        // moment as its target. A change made during an ease-back is not the transition's target
        // and is applied on the next update after the transition ends.
        if (!holdPressed && !holdActive && !lerpActive) {
            effectiveTimeScale = getSelectedTimeScale();
        }
        if (isHoldDebugLogsEnabled()) {
            log.info("Cycled time scale: selected={}, display={}, effective={}", getSelectedTimeScale(), getDisplayTimeScale(), effectiveTimeScale);
        }
    }

    @Override
    public void onHoldPressed() {
        // Repeated press events are ignored, so the press duration is not restarted by repeated
        // input.
        if (holdPressed) {
            if (isHoldDebugLogsEnabled()) {
                log.info("Ignored hold press: already pressed, selected={}, display={}, effective={}", getSelectedTimeScale(), getDisplayTimeScale(), effectiveTimeScale);
            }
            return;
        }

        holdPressed = true;
        holdPressedDuration = 0f;
        if (isHoldDebugLogsEnabled()) {
            log.info("Hold pressed: selected={}, display={}, effective={}", getSelectedTimeScale(), getDisplayTimeScale(), effectiveTimeScale);
        }
    }

    @Override
    public void onHoldReleased() {
        if (!holdPressed && !holdActive && !lerpActive) {
            if (isHoldDebugLogsEnabled()) {
                log.info("Ignored hold release: no active hold state, selected={}, display={}, effective={}", getSelectedTimeScale(), getDisplayTimeScale(), effectiveTimeScale);
            }
            return;
        }

        holdPressed = false;
        holdPressedDuration = 0f;
        if (isHoldDebugLogsEnabled()) {
            log.info("Hold released: selected={}, display={}, effective={}", getSelectedTimeScale(), getDisplayTimeScale(), effectiveTimeScale);
        }

        // A release before the hold starts returns to the selected speed at once, since no
        // slowdown has begun yet.
        if (!holdActive && !lerpActive) {
            effectiveTimeScale = getSelectedTimeScale();
            if (isHoldDebugLogsEnabled()) {
                log.info("Hold release returned to selected speed immediately: selected={}, display={}, effective={}", getSelectedTimeScale(), getDisplayTimeScale(), effectiveTimeScale);
            }
            return;
        }

        // Eases from the current effective speed, even partway through the slowdown, back to the
        // selected speed. A release that comes during this ease-back starts it again from the
        // current value.
        holdActive = false;
        startLerp(getSelectedTimeScale(), holdOutDuration);
    }

    @Override
    public float getSelectedTimeScale() {
        return timeScaleController.getTimeScale();
    }

    @Override
    public float getDisplayTimeScale() {
        // Reports the slowed target as soon as the hold starts, before the slowdown transition has
        // finished.
        if (holdActive) {
            return holdTargetTimeScale;
        }

        return getSelectedTimeScale();
    }

    @Override
    public float getEffectiveTimeScale() {
        return effectiveTimeScale;
    }

    @Override
    public boolean isHoldActive() {
        return holdActive;
    }

    private void startLerp(float targetTimeScale, float duration) {
        lerpActive = true;
        // Starting from the current effective value and not the previous target avoids a jump when
        // one transition interrupts another.
        lerpFrom = effectiveTimeScale;
        lerpTo = targetTimeScale;
        lerpDuration = duration;
        lerpElapsed = 0f;
        if (isHoldDebugLogsEnabled()) {
            log.info("Starting speed lerp: from={}, to={}, duration={}, selected={}, display={}", lerpFrom, lerpTo, lerpDuration, getSelectedTimeScale(), getDisplayTimeScale());
        }
    }

    private boolean isHoldDebugLogsEnabled() {
        // HOLD_DEBUG_LOGS_ENABLED is the constant false, so this returns false even in debug mode.
        return BUILD_CONFIG_DATA.isDebugMode() && HOLD_DEBUG_LOGS_ENABLED;
    }
}
