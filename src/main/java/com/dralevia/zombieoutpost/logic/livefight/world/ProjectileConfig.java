/*
 * Pooled holder for the settings of one projectile: its gun data, a source point, a reference to
 * the target position, a flight duration and an X/Y offset applied to the target. A caller obtains
 * an instance, fills it through the setters and returns it. reset puts every field back to its
 * starting value, so a reused instance carries nothing from its last use.
 */
package com.dralevia.zombieoutpost.logic.livefight.world;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.data.fight.GunData;

public class ProjectileConfig implements Pool.Poolable {

    public static final float DEFAULT_TARGET_OFFSET_Y = 80f;

    private GunData gunData;
    /**
     * Final and changed in place: callers write the start point into the vector returned by
     * getSource() rather than replacing it.
     */
    private final Vector2 source = new Vector2();
    /**
     * Stored exactly as passed in, since the setter makes no copy of its own.
     */
    private Vector2 targetPositionRef;

    private float duration;

    private float targetOffsetX = 0f;
    private float targetOffsetY = DEFAULT_TARGET_OFFSET_Y;

    public void setTargetPositionRef(Vector2 targetPositionRef) {
        this.targetPositionRef = targetPositionRef;
    }

    public Vector2 getTargetPositionRef() {
        return targetPositionRef;
    }

    public void setGunData(GunData gunData) {
        this.gunData = gunData;
    }

    public GunData getGunData() {
        return gunData;
    }

    public Vector2 getSource() {
        return source;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }

    public void setTargetOffsetX(float targetOffsetX) {
        this.targetOffsetX = targetOffsetX;
    }

    public float getTargetOffsetX() {
        return targetOffsetX;
    }

    public void setTargetOffsetY(float targetOffsetY) {
        this.targetOffsetY = targetOffsetY;
    }

    public float getTargetOffsetY() {
        return targetOffsetY;
    }

    @Override
    public void reset() {
        gunData = null;
        targetPositionRef = null;
        source.setZero();
        duration = 0f;
        targetOffsetX = 0f;
        // The Y offset goes back to DEFAULT_TARGET_OFFSET_Y rather than zero, matching the field
        // initializer, so new and reused instances start out the same.
        targetOffsetY = DEFAULT_TARGET_OFFSET_Y;
    }
}
