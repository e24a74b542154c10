/*
 * Shows one semi-transparent star that spins and pulses while following a Table in the UI effects
 * layer. show obtains a pooled entity, and set stores the target and offsets, adds the star to the
 * UI and starts an endless animation. Each update recomputes the target's bottom-left corner in
 * effects-container coordinates, adds the offsets and moves the star there. Nothing here ends the
 * loop, so the caller's remove clears the action and detaches the star.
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
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.GameUI;

public class StarUIEntity extends SimpleEntity {

    private Image star;

    private Actor target;
    private float offsetX;
    private float offsetY;

    static {
        Pooling.ENTITY_POOL.addPool(StarUIEntity::new, StarUIEntity.class);
    }

    public StarUIEntity() {
        final Drawable starDrawable = Resources.getDrawable("ui-star-background");

        star = new Image(starDrawable);
        star.setTouchable(Touchable.disabled);
        star.setSize(100,100);
        star.setOrigin(Align.center);
    }

    /**
     * The offsets are in effects-container units, measured from the target's bottom-left corner.
     */
    public static StarUIEntity show(Table target, float offsetX, float offsetY) {
        EntitySystem entitySystem = API.get(EntitySystem.class);

        StarUIEntity uiEntity = entitySystem.createEntity(StarUIEntity.class);
        uiEntity.set(target, offsetX, offsetY);
        return uiEntity;
    }

    private void set(Table target, float offsetX, float offsetY) {
        this.target = target;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        GameUI.addActorEntityToUI(star);

        animate(star);
    }

    private void animate(Actor actor) {
        final float startAngle = MathUtils.random() * 360f;
        // Alpha is set to 0.7 on each use and is not changed anywhere else here.
        star.getColor().a = 0.7f;
        actor.setRotation(startAngle);
        // Each loop is a 1 s turn of 135 degrees, then a 0.2 s turn of 40 degrees with a scale
        // pulse to 1.6 and back, so the star turns 175 degrees every 1.2 s.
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

    @Override
    public void update(float dt) {
        tmp.setZero();
        // The target's origin goes to stage coordinates first and then into the effects container,
        // so the star follows the target even when their parents differ.
        target.localToStageCoordinates(tmp);
        GameUI.get().getUiEffectsContainer().stageToLocalCoordinates(tmp);
        tmp.add(offsetX, offsetY);
        setPosition(tmp.x, tmp.y);
    }

    @Override
    public void setPosition(float x, float y) {
        star.setPosition(x, y);
    }

    @Override
    public void remove() {
        // The forever action is cleared so that the next set on a reused instance does not add a
        // second loop.
        star.clearActions();
        super.remove();
        star.remove();
    }
}
