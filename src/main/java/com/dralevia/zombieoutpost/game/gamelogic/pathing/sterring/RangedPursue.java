/*
 * Steers the owner toward a point that circles the target instead of toward the target itself,
 * leading that point by the target's velocity. Each call takes the timepiece time plus a
 * per-instance offset, turns it into an angle, places the orbit point at that angle and `radius`
 * from the target, then estimates a prediction time from the owner's speed. The result is always
 * full linear acceleration along that direction, with no angular part. Setters return this so they
 * can be chained after construction.
 */
package com.dralevia.zombieoutpost.game.gamelogic.pathing.sterring;

import com.badlogic.gdx.ai.GdxAI;
import com.badlogic.gdx.ai.steer.Limiter;
import com.badlogic.gdx.ai.steer.Steerable;
import com.badlogic.gdx.ai.steer.SteeringAcceleration;
import com.badlogic.gdx.ai.steer.SteeringBehavior;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class RangedPursue extends SteeringBehavior<Vector2> {

    protected Steerable<Vector2> target;
    /**
     * Upper bound in seconds on how far ahead the target's motion is extrapolated.
     */
    protected float maxPredictionTime;

    /**
     * Distance of the orbit point from the target's position.
     */
    private float radius = 1f;
    /**
     * Degrees of rotation per unit of timepiece time; negative values orbit the other way.
     */
    private float radialSpeed = 1f;

    /**
     * Random start angle from 0 to 360 degrees drawn once per instance, so instances sharing a
     * target begin at different points on the circle.
     */
    private float timeOffset = MathUtils.random(360.0f);

    /**
     * Reused for the orbit point on every call to avoid allocating a vector per frame.
     */
    private Vector2 temp = new Vector2();

    public RangedPursue(Steerable<Vector2> owner, Steerable<Vector2> target) {
        this(owner, target, 1);
    }

    public RangedPursue (Steerable<Vector2> owner, Steerable<Vector2> target, float maxPredictionTime) {
        super(owner);
        this.target = target;
        this.maxPredictionTime = maxPredictionTime;
    }

    protected float getActualMaxLinearAcceleration () {
        return getActualLimiter().getMaxLinearAcceleration();
    }

    @Override
    protected SteeringAcceleration<Vector2> calculateRealSteering (SteeringAcceleration<Vector2> steering) {
        // Example: time 10 with offset 80 and radialSpeed 1 gives 90 degrees, so with radius 1 the
        // orbit point sits at target + (0, 1).
        float timepiece = GdxAI.getTimepiece().getTime() + timeOffset;

        float radPos = timepiece * radialSpeed;

        Vector2 position = target.getPosition();
        // Copies the target position via add rather than changing it, since temp is a scratch
        // vector.
        temp.set(radius, 0).rotateDeg(radPos).add(position);


        // Work out the squared distance to target
        steering.linear.set(temp).sub(owner.getPosition());

        Vector2 linearVelocity = owner.getLinearVelocity();

        float distance = steering.linear.len2();

        // Take the distance to our target as "t", but only look into
        // the future this amount of time at most (to improve stability)
        float t = maxPredictionTime;

        // Optimization: Only calculate the square root if we need to,
        // based on the size of our velocity vector
        float speedSq = linearVelocity.len2();
        // A stationary owner keeps t at maxPredictionTime, which also avoids dividing by zero.
        if (speedSq > 0) {
            float squarePredictionTime = distance / speedSq;
            // Compares squares so the square root is only taken when needed. Example: distance²
            // 0.25 and speed² 4 give 0.0625 < 1, so t = 0.25; distance² 9 gives 2.25 and t stays
            // 1.
            if (squarePredictionTime < maxPredictionTime * maxPredictionTime) {
                t = (float)Math.sqrt(squarePredictionTime);
            }
        }

        // Aims at where the orbit point will be after t seconds of the target's current velocity,
        // then normalizes so only direction matters and magnitude comes from the limiter.
        steering.linear.set(temp).mulAdd(target.getLinearVelocity(), t).sub(owner.getPosition()).nor()
            .scl(getActualMaxLinearAcceleration());

        // No angular acceleration
        steering.angular = 0;

        // Output the steering
        return steering;
    }

    public Steerable<Vector2> getTarget () {
        return target;
    }

    public RangedPursue setTarget (Steerable<Vector2> target) {
        this.target = target;
        return this;
    }

    public float getMaxPredictionTime () {
        return maxPredictionTime;
    }

    public RangedPursue setMaxPredictionTime (float maxPredictionTime) {
        this.maxPredictionTime = maxPredictionTime;
        return this;
    }

    @Override
    public RangedPursue setOwner (Steerable<Vector2> owner) {
        this.owner = owner;
        return this;
    }

    @Override
    public RangedPursue setEnabled (boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public RangedPursue setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public RangedPursue setRadialSpeed(float radialSpeed) {
        this.radialSpeed = radialSpeed;
        return this;
    }

    @Override
    public RangedPursue setLimiter (Limiter limiter) {
        this.limiter = limiter;
        return this;
    }
}
