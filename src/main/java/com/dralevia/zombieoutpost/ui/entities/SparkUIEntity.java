/*
 * Shows two rotating, pulsing images that follow a target actor in the UI effects layer. show
 * obtains a pooled entity, and set stores the target and offsets, adds both images to the UI and
 * starts their animations. Each update maps the target's origin into effects-container
 * coordinates, adds the offsets and places the images. The animations loop forever, so the images
 * stay until remove clears their actions and detaches them. Subclasses swap in their own images
 * and animation while keeping this tracking.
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
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.GameUI;

public class SparkUIEntity extends SimpleEntity {

    protected Image smallSpark;
    protected Image midSpark;

    protected Actor target;
    protected float offsetX;
    protected float offsetY;

    protected boolean leftAligned;

    static {
        Pooling.ENTITY_POOL.addPool(SparkUIEntity::new, SparkUIEntity.class);
    }

    public Image getSmallSpark() {
        return smallSpark;
    }

    public SparkUIEntity() {
        // Both images use the same drawable and are told apart only by size, 55 and 100.
        final Drawable sparkStarDrawable1 = Resources.getDrawable("ui-white-pixel");
        final Drawable sparkStarDrawable2 = Resources.getDrawable("ui-white-pixel");

        smallSpark = new Image(sparkStarDrawable1);
        smallSpark.setTouchable(Touchable.disabled);
        smallSpark.setSize(55,55);
        smallSpark.setOrigin(Align.center);

        midSpark = new Image(sparkStarDrawable2);
        midSpark.setTouchable(Touchable.disabled);
        midSpark.setSize(100,100);
        midSpark.setOrigin(Align.center);
    }

    public static SparkUIEntity show(Actor target, float offsetX, float offsetY, boolean leftAligned) {
        EntitySystem entitySystem = API.get(EntitySystem.class);

        SparkUIEntity uiEntity = entitySystem.createEntity(SparkUIEntity.class);
        uiEntity.set(target, offsetX, offsetY, leftAligned);
        return uiEntity;
    }

    protected void set(Actor target, float offsetX, float offsetY, boolean leftAligned) {
        this.target = target;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        this.leftAligned = leftAligned;

        // Actions are added on every set, so remove has to clear them or a reused instance would
        // stack the loops.
        GameUI.addActorEntityToUI(smallSpark);
        GameUI.addActorEntityToUI(midSpark);

        animate(smallSpark);
        animate(midSpark);
    }

    protected void animate(Actor actor) {
        // The random start angle and rotation time keep several sparks out of step. The int
        // overload gives a whole number of seconds from 7 to 13.
        final float startAngle = MathUtils.random() * 360f;
        final float time = MathUtils.random(7, 13);
        actor.setRotation(startAngle);
        // Each loop is a slow 135 degree turn, then a 0.2 s kick of 40 degrees. During the kick
        // the image scales to 1.6 in 0.12 s and back to 1 in 0.08 s, filling the same 0.2 s.
        actor.addAction(
                forever(
                        sequence(
                                Actions.rotateBy(-135, time, Interpolation.linear),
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

    @Override
    public void update(float dt) {
        // Starting from zero gives the target's bottom-left corner, taken first to stage
        // coordinates and then into the effects container.
        tmp.setZero();
        target.localToStageCoordinates(tmp);
        GameUI.get().getUiEffectsContainer().stageToLocalCoordinates(tmp);
        tmp.add(offsetX, offsetY);
        setPosition(tmp.x, tmp.y);
    }

    @Override
    public void setPosition(float x, float y) {
        smallSpark.setPosition(x, y);
        if (leftAligned) {
            // The mid spark sits below and to one side of the small one: for a point (200, 300) it
            // goes to (135, 205) when left aligned and to (255, 235) otherwise.
            midSpark.setPosition(x - 65, y - 95);
        } else {
            midSpark.setPosition(x + 55, y - 65);
        }
    }

    @Override
    public void remove() {
        super.remove();
        smallSpark.clearActions();
        smallSpark.remove();

        midSpark.clearActions();
        midSpark.remove();
    }

}
