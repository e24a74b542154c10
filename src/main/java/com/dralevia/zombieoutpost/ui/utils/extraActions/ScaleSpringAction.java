/*
 * Drives an actor's uniform scale toward a target with a damped spring, stepped each frame in act.
 * compress pushes the scale down toward a floor and kicks the velocity back toward the target,
 * giving a squash and rebound. The action runs until complete has been called and the spring has
 * settled; it then snaps to the target, runs the callback and finishes. keepAlive cancels a
 * pending completion.
 */
package com.dralevia.zombieoutpost.ui.utils.extraActions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;

public class ScaleSpringAction extends Action {
    private static final float SCALE_EPS = 0.001f;
    private static final float VELOCITY_EPS = 0.001f;
    private static final float MIN_SCALE = 0.88f;
    private static final float REBOUND_IMPULSE = 20f;
    private static final float BASE_COMPRESS_INTENSITY = 0.65f;

    private float scale = 1f;
    private float velocity = 0f;
    private float target = 1f;
    private float stiffness = 220f;
    private float damping = 28f;
    private boolean completing = false;
    private Runnable onComplete;

    public void setTarget (float target) {
        this.target = target;
    }

    public void setOnComplete (Runnable onComplete) {
        this.onComplete = onComplete;
    }

    @Override
    public boolean act (float delta) {
        // Velocity is updated from the spring force first, then damped, then used to advance the
        // scale.
        float force = (target - scale) * stiffness;
        velocity += force * delta;

        // With damping 28 and a 1/60 s frame the factor is about 0.533; any delta of 1/28 s or
        // more zeroes the velocity.
        float dampingFactor = MathUtils.clamp(1f - damping * delta, 0f, 1f);
        velocity *= dampingFactor;
        scale += velocity * delta;

        actor.setScale(scale);

        // Settling is checked only after complete; before that the spring keeps running even at
        // rest.
        if (completing && Math.abs(scale - target) < SCALE_EPS && Math.abs(velocity) < VELOCITY_EPS) {
            scale = target;
            velocity = 0f;
            actor.setScale(target);
            if (onComplete != null) onComplete.run();
            return true;
        }

        return false;
    }

    public void compress (float intensity) {
        // Ignored once completion is pending.
        if (completing) return;

        float safeScale = MathUtils.clamp(scale, MIN_SCALE, 3f);
        float scaleRange = Math.max(0.0001f, 0.12f);
        // Depth grows from half to full base intensity as the scale rises across 0.12 above
        // MIN_SCALE. At scale 1.0: (1.0 - 0.88) / 0.12 = 1, so depth is 0.65, and intensity 1
        // gives 1.0 - 0.12 * 0.65 = 0.922.
        float normalizedOvershoot = MathUtils.clamp((safeScale - MIN_SCALE) / scaleRange, 0f, 1f);
        float depthScale = 0.5f + normalizedOvershoot * 0.5f;
        float compressionDepth = BASE_COMPRESS_INTENSITY * depthScale;

        float minCompressedScale = MIN_SCALE;
        float compressedScale = Math.max(minCompressedScale, safeScale - (safeScale - minCompressedScale) * compressionDepth * Math.max(0f, intensity));
        scale = compressedScale;

        // From 0.922 toward target 1 this adds 0.078 * 20 = 1.56 to the velocity.
        float inwardImpulse = (target - scale) * REBOUND_IMPULSE;
        velocity += inwardImpulse;
    }

    public void keepAlive () {
        completing = false;
    }

    public void complete () {
        completing = true;
    }

    public void complete (Runnable onComplete) {
        completing = true;
        setOnComplete(onComplete);
    }

    @Override
    public void reset () {
        // Restores scale 1, target 1, no callback and no pending completion for a pooled instance.
        super.reset();
        scale = 1f;
        velocity = 0f;
        target = 1f;
        completing = false;
        onComplete = null;
    }
}
