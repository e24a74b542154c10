package com.dralevia.engine.logic.entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

public abstract class SimpleEntity implements Pool.Poolable {
    /**
     * These scratch vectors are shared by all entities, so their contents can be overwritten by
     * any subclass call.
     */
    protected static Vector2 tmp = new Vector2();
    protected static Vector2 tmp2 = new Vector2();
    protected static Vector2 tmp3 = new Vector2();

    /**
     * Set for removal on the update sequence
     */
    private boolean cleanupFlag = false;

    protected Vector2 position;

    /**
     * An entity starts dead until create() runs, and reset() makes it dead again before it returns
     * to a pool.
     */
    protected boolean dead = true;


    public SimpleEntity() {
        position = new Vector2();
    }


    public boolean isDead() {
        return dead;
    }

    /**
     * Cleanup and create all the cycle
     */
    public void create() {
        cleanupFlag = false;
        dead = false;
    }

    public void remove() {
        cleanupFlag = true;
    }

    /**
     * To allow for ordered On demand remove techniques
     * @return true is we are marked for removal
     */
    public boolean isMarkedForRemoval() {
        return cleanupFlag;
    }




    public Vector2 getPosition() {
        return position;
    }

    public void setPosition(Vector2 position) {
        // This copies the values, and the caller's vector is not kept.
        this.position.set(position);
    }

    public void setPosition(float x, float y) {
        this.position.set(x, y);
    }


    @Override
    public void reset() {
        cleanupFlag = false;
        dead = true;
    }

    public abstract void update(float dt);
}
