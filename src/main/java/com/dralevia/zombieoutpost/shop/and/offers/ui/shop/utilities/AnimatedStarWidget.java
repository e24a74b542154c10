/*
 * Shows a star image that loops after a start delay: it grows from zero scale while fading in,
 * then shrinks and fades out, and it turns by quarter turns the whole time. The fluent setters
 * store settings and set dataChanged. The next act call rebuilds the action chain once, however
 * many setters ran before it. Position is not part of the animation: layout places the star's
 * center at fractional anchors of the parent's width and height.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;

public class AnimatedStarWidget extends Image {

    private float anchorX;
    private float anchorY;
    private float startDelay;
    private float cycleDelay;
    private float fadingDelay;
    private float fadeInDuration;
    private float fadeOutDuration;
    private float rotationDuration;
    private boolean clockwiseRotation;

    private boolean dataChanged;

    /**
     * The star starts fully transparent through a zero-length fade-out, so it stays hidden until
     * the start delay ends; animate's clearActions later drops this action.
     */
    private AnimatedStarWidget() {
        setDrawable(Resources.getDrawable("ui-shop-free-star"));

        addAction(CustomActions.fadeOut(0));
    }

    public static AnimatedStarWidget make(float anchorX, float anchorY, int size) {
       return make(anchorX, anchorY, size, true);
    }

    /**
     * Each star gets its own random start delay between 0 and 5 seconds, so stars made together do
     * not pulse in step.
     */
    public static AnimatedStarWidget make(float anchorX, float anchorY, int size, boolean cw) {
        return new AnimatedStarWidget()
                .clockwiseRotation(cw)
                .fadeInDuration(0.15f)
                .fadeOutDuration(0.15f)
                .startDelay(MathUtils.random(0f, 5f))
                .cycleDelay(0.5f)
                .fadingDelay(0.2f)
                .rotationDuration(0.7f)
                .anchor(anchorX, anchorY)
                .size(size);
    }

    /**
     * One cycle with the defaults takes 0.5 + 0.35 + 0.35 = 1.2 s. The fade-out starts 0.2 s into
     * the shrink and lasts 0.15 s, so it ends with the shrink at 0.35 s. The rotation loop runs on
     * its own 0.7 s period and does not follow the cycle.
     */
    private void animate() {
        // In scene2d positive rotation is counter-clockwise, so a clockwise star turns by negative
        // quarter turns.
        int angle = clockwiseRotation ? -90 : 90;
        RepeatAction scaleAndFade = Actions.forever(Actions.sequence(
            Actions.run(() -> setScale(0, 0)),
            Actions.delay(cycleDelay),
            Actions.parallel(
                CustomActions.fadeIn(fadeInDuration),
                Actions.scaleTo(1, 1, 0.35f, Interpolation.pow2Out)
            ),
            Actions.parallel(
                Actions.scaleTo(0f, 0f, 0.35f),
                Actions.sequence(
                    Actions.delay(fadingDelay),
                    CustomActions.fadeOut(fadeOutDuration, Interpolation.pow2In)
                )
            )
        ));

        RepeatAction rotation = Actions.forever(Actions.rotateBy(angle, rotationDuration));

        // The old chain, the initial fade-out or an earlier loop, is dropped here, so a rebuild
        // never leaves two loops running on the same actor.
        clearActions();
        addAction(Actions.sequence(Actions.delay(startDelay), Actions.parallel(scaleAndFade, rotation)));
    }

    @Override
    public void layout() {
        super.layout();

        // The position is set after the superclass layout, so the star follows its anchors when
        // the parent is resized.
        updatePosition();
    }

    private void updatePosition() {
        // Without a parent there is no size to anchor against, so the star is placed at a later
        // layout call, after it has been added.
        if(!hasParent()) return;

        Group parent = getParent();

        // For example, anchors (0.25, 0.8) in a 400×200 parent put the star's center at (100,
        // 160).
        setPosition(parent.getWidth() * anchorX, parent.getHeight() * anchorY, Align.center);
    }


    @Override
    public void act(float delta) {
        super.act(delta);

        // Clearing the flag before animate means the next change can raise it again. Any setter
        // call, anchors included, restarts the loop from its start delay.
        if(dataChanged) {
            dataChanged = false;
            animate();
        }
    }

    /**
     * New anchors move the star only at the next layout call; this setter does not call
     * updatePosition.
     */
    public AnimatedStarWidget anchor(float x, float y) {
        anchorX = x;
        anchorY = y;
        dataChanged = true;
        return this;
    }

    public AnimatedStarWidget anchorX(float x) {
        anchorX = x;
        dataChanged = true;
        return this;
    }

    public AnimatedStarWidget anchorY(float y) {
        anchorY = y;
        dataChanged = true;
        return this;
    }

    public AnimatedStarWidget startDelay(float value) {
        startDelay = value;
        dataChanged = true;
        return this;
    }

    public AnimatedStarWidget cycleDelay(float value) {
        cycleDelay = value;
        dataChanged = true;
        return this;
    }


    public AnimatedStarWidget fadingDelay(float value) {
        fadingDelay = value;
        dataChanged = true;
        return this;
    }

    public AnimatedStarWidget fadeInDuration(float value) {
        fadeInDuration = value;
        dataChanged = true;
        return this;
    }

    public AnimatedStarWidget fadeOutDuration(float value) {
        fadeOutDuration = value;
        dataChanged = true;
        return this;
    }

    public AnimatedStarWidget rotationDuration(float value) {
        rotationDuration = value;
        dataChanged = true;
        return this;
    }

    /**
     * Size does not set dataChanged because the loop only scales and rotates. The origin must be
     * set again after each resize so both happen around the center.
     */
    public AnimatedStarWidget size(int value) {
        setSize(value, value);
        setOrigin(Align.center);
        return this;
    }

    public AnimatedStarWidget clockwiseRotation(boolean flag) {
        clockwiseRotation = flag;
        dataChanged = true;
        return this;
    }
}
