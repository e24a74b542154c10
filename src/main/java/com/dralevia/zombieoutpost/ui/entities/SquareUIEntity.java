/*
 * A variant of the spark effect that uses the shine background for both images and turns each in 1
 * s instead of 7 to 13 s. Tracking, placement and removal come from SparkUIEntity. The constructor
 * lets the parent build its pixel images and then replaces both fields. The small spark is now 100
 * and the mid spark 55, the reverse of the parent's sizes.
 */
package com.dralevia.zombieoutpost.ui.entities;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;

public class SquareUIEntity extends SparkUIEntity{

    static {
        // This class has its own pool, since createEntity looks instances up by class.
        Pooling.ENTITY_POOL.addPool(SquareUIEntity::new, SquareUIEntity.class);
    }


    public SquareUIEntity() {
        // The images the parent builds here are dropped when both fields are reassigned below.
        super();
        final Drawable squareStarDrawable = Resources.getDrawable("ui-shine-background");

        smallSpark = new Image(squareStarDrawable);
        smallSpark.setTouchable(Touchable.disabled);
        smallSpark.setSize(100,100);
        smallSpark.setOrigin(Align.center);

        midSpark = new Image(squareStarDrawable);
        midSpark.setTouchable(Touchable.disabled);
        midSpark.setSize(55,55);
        midSpark.setOrigin(Align.center);
    }

    /**
     * This hides the parent's static show; calling SparkUIEntity.show would create the parent type
     * instead.
     */
    public static SquareUIEntity show(Actor target, float offsetX, float offsetY, boolean leftAligned) {
        EntitySystem entitySystem = API.get(EntitySystem.class);

        SquareUIEntity uiEntity = entitySystem.createEntity(SquareUIEntity.class);
        uiEntity.set(target, offsetX, offsetY, leftAligned);
        return uiEntity;
    }

    @Override
    protected void animate(Actor actor) {
        // Unlike the parent, the slow turn always takes 1 s, so one loop lasts 1.2 s.
        final float startAngle = MathUtils.random() * 360f;
        actor.setRotation(startAngle);
        actor.addAction(
                forever(
                        sequence(
                                Actions.rotateBy(-135, 1f, Interpolation.linear),
                                parallel(
                                        Actions.rotateBy(-40, 0.2f, Interpolation.linear),
                                        sequence(
                                                Actions.scaleTo(1.6f, 1.6f, 0.120000005f, Interpolation.linear),
                                                Actions.scaleTo(1.0f, 1.0f, 0.080000006f, Interpolation.circleOut)
                                        )
                                )
                        )
                )
        );
    }
}
