/*
 * Produces a random offset for shaking a UI group by animating two invisible helper actors and
 * copying their positions into a vector that the caller owns. start zeroes that vector, takes a
 * pooled entity, stores the parameters and binds the vector. It then adds moveBy actions driven by
 * a ShakeInterpolation to the helpers inside the given group. update writes the helpers' x and y
 * into the vector every frame, and the caller reads it from there. The first axis action to finish
 * calls remove, which detaches both helpers.
 */
package com.dralevia.zombieoutpost.ui.entities;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.ShakeInterpolation;

public class ShakeEntity extends SimpleEntity {

    private Actor shakeX = new Actor();
    private Actor shakeY = new Actor();

    private boolean removed;

    private float duration;
    private float frequency;
    private float power;

    private boolean vertical;
    private boolean horizontal;

    private Vector2 boundVector;

    static {
        Pooling.ENTITY_POOL.addPool(ShakeEntity::new, ShakeEntity.class);
    }

    public static void start (Group group, Vector2 boundVector, float duration, float frequency, float power,
                              boolean vertical, boolean horizontal) {
        // Zeroed before any frame runs, so a reader sees no offset until the first update.
        boundVector.setZero();
        ShakeEntity entity = API.get(EntitySystem.class).createEntity(ShakeEntity.class);
        entity.duration = duration;
        entity.frequency = frequency;
        entity.power = power;
        entity.vertical = vertical;
        entity.horizontal = horizontal;

        entity.bindVector(boundVector);

        entity.init(group);
    }

    /**
     * If neither flag is set, no action is added, so nothing here ever calls remove.
     */
    private void init (Group group) {
        float dur = duration;

        if (vertical) {
            group.addActor(shakeY);
            // moveBy is relative, so a pooled helper is put back at 0 and its leftover actions are
            // dropped before the new sequence starts.
            shakeY.setY(0f);
            shakeY.clearActions();
            // Each axis gets its own random seed, so the x and y motions differ.
            ShakeInterpolation interpolation = new ShakeInterpolation(frequency, MathUtils.random());
            shakeY.addAction(sequence(moveBy(0, power, dur, interpolation), run(this::remove)));
        }

        if (horizontal) {
            group.addActor(shakeX);
            shakeX.setX(0f);
            shakeX.clearActions();
            ShakeInterpolation interpolation = new ShakeInterpolation(frequency, MathUtils.random());
            shakeX.addAction(sequence(moveBy(power, 0, dur, interpolation), run(this::remove)));
        }

    }

    private void bindVector (Vector2 vector2) {
        this.boundVector = vector2;
    }


    @Override
    public void update(float dt) {
        boundVector.set(shakeX.getX(), shakeY.getY());
    }

    @Override
    public void remove() {
        // With both axes on, both sequences call remove; the flag makes the second call do
        // nothing.
        if (removed) return;
        super.remove();
        removed = true;
        shakeX.remove();
        shakeY.remove();
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing the flag lets a reused instance be removed again.
        removed = false;
    }
}
