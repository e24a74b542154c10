/*
 * Base for entities that drive one scene2d actor. A subclass assigns the actor in its constructor
 * and create adds it to the UI layer. Both position setters mirror the entity position onto the
 * actor, and remove and reset detach it.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.zombieoutpost.ui.GameUI;

public abstract class SimpleActorEntity<T extends Actor> extends SimpleEntity{

    protected T actor;

    public T getActor() {
        return actor;
    }

    @Override
    public void create() {
        // actor must already be assigned when create runs.
        GameUI.addActorEntityToUI(actor);
    }

    @Override
    public void update(float dt) {

    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        actor.setPosition(x, y);
    }

    @Override
    public void setPosition(Vector2 position) {
        super.setPosition(position);
        actor.setPosition(position.x, position.y);
    }

    @Override
    public void remove() {
        actor.remove();
        super.remove();
    }

    @Override
    public void reset() {
        super.reset();
        // Detaching here as well keeps a pooled instance off the stage even if remove was never
        // called.
        actor.remove();
    }
}
