/*
 * Base for moving entities that advance on a separate physics step and are drawn at a position
 * blended between the last two physics states. Registration with the World's physics list and
 * drawables waits until a delay has run out during update, and remove takes the entity out of both
 * lists again. updatePhysics moves the physics position by velocity and counts an optional
 * lifetime, only setting markedDead when it runs out; reset restores the pooled defaults.
 */
package com.dralevia.zombieoutpost.game.entities;

import com.badlogic.gdx.math.Vector2;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.zombieoutpost.game.World;

public abstract class PhysicsEntity extends SimpleEntity implements IWorldDrawable {

    private Vector2 velocity = new Vector2();

    private Vector2 previousPosition = new Vector2();
    private Vector2 physicsPosition = new Vector2();

    private float renderAlpha;

    /**
     * -1 means no lifetime; any other value is compared against time summed in updatePhysics. With
     * life 1 and steps of 0.3, lifeTrack reaches 1.2 on the fourth step and markedDead is set.
     */
    private float life = -1;
    private float lifeTrack = 0f;

    private float delay = 0;

    private boolean created = false;
    protected boolean markedDead;

    public Vector2 getVelocity() {
        return velocity;
    }

    public void setLife(float life) {
        this.life = life;
    }

    public void setRenderAlpha(float renderAlpha) {
        this.renderAlpha = renderAlpha;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public void setVelocity(float x, float y) {
        this.velocity.set(x, y);
    }

    @Override
    public void create() {
        super.create();
    }

    public void postponedCreate() {
        API.get(World.class).getPhysicsEntities().addEntity(this);
        API.get(World.class).getWorldDrawables().add(this);
        markedDead = false;
    }

    public void update(float delta) {
        if(!created) {
            delay -= delta;
            // Strictly below zero, so with the default delay of 0 registration happens on the
            // first update with a positive delta.
            if(delay < 0) {
                created = true;
                postponedCreate();
            }
        }
        // Blends the two physics states: previous (0,0), current (1,0) and alpha 0.25 give a drawn
        // position of (0.25,0).
        position.set(previousPosition).lerp(physicsPosition, renderAlpha);
    }

    public void updatePhysics(float delta) {
        previousPosition.set(physicsPosition);
        physicsPosition.add(velocity.x * delta, velocity.y * delta);

        if(life != -1) {
            lifeTrack += delta;
            if(lifeTrack > life) {
                markedDead = true;
            }
        }

    }

    @Override
    public void remove() {
        super.remove();

        API.get(World.class).getWorldDrawables().removeValue(this, true);
        API.get(World.class).getPhysicsEntities().removeEntity(this);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Both snapshots are set so the next interpolation does not slide in from a stale
        // position.
        physicsPosition.set(x, y);
        previousPosition.set(x, y);
    }

    @Override
    public void setPosition(Vector2 position) {
        super.setPosition(position);
        physicsPosition.set(position);
        previousPosition.set(position);
    }

    @Override
    public void reset() {
        super.reset();
        lifeTrack = 0;
        life = -1;
        markedDead = false;
        delay = 0;
        created = false;
    }
}
