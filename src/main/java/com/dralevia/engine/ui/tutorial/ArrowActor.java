/*
 * An Image arrow that points at a target and bobs back and forth along its own direction. One of
 * three targets is chosen by the set overloads: an actor whose centre is tracked each frame, a
 * fixed point, or a supplied point. Each act advances time and turns a cosine pulse into a scale
 * and an offset. It then places the arrow so its right edge sits at the target, pushed back by pad
 * plus up to 50 units.
 */
package com.dralevia.engine.ui.tutorial;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.lorbenia.talos.runtime.utils.Supplier;

public class ArrowActor extends Image implements ITutorialArrow {

    /**
     * Each set resets this to 1, so the animation restarts from the same phase every time the
     * arrow is re-aimed.
     */
    float time = 1f;
    private Actor targetActor;
    private float targetX, targetY;
    private float pad;
    private Supplier<Vector2> positionBind;

    public ArrowActor(Drawable drawable) {
        super(drawable);

        setScaling(Scaling.fit);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;

        // Scaling and rotation pivot on the right edge, which is the edge placed at the target.
        setOrigin(Align.right);

        float timeScale = 4f;

        // The pulse moves between 0 and 1 with a period of 2π/4, about 1.57 s. At time 1, cos(4) ≈
        // -0.654, which gives about 0.173.
        float animationSize = (float) ((Math.cos(time * timeScale) + 1f) / 2f);

        // The X scale runs from 1 when the pulse is 0 down to 0.85 when the pulse is 1.
        float scale1 = (1 - 0.15f *animationSize);

        // The Y scale is the image aspect ratio; for example, an image 40 wide and 20 high gets
        // 0.5.
        setScale(scale1, getImageHeight()/getImageWidth() * 1f);

        // The offset is pad + 50 when the pulse is 0, and exactly pad when it is 1.
        float animationX = (1f - animationSize) * 50f;
        float padValue = pad + animationX;
        // Adding 180 degrees points the offset opposite to the arrow's facing. At rotation 0,
        // cos(180) = -1 moves the arrow left, away from a target on its right.
        float xCoordinate = MathUtils.cosDeg(getRotation() + 180) * padValue;
        float yCoordinate = MathUtils.sinDeg(getRotation() + 180) * padValue;

        // The actor's centre is converted to stage coordinates every frame, so the arrow follows
        // the actor as it moves.
        if(targetActor != null) {
            Vector2 tmp = Pools.obtain(Vector2.class);

            tmp.set(targetActor.getWidth() / 2f, targetActor.getHeight() / 2f);
            targetActor.localToStageCoordinates(tmp);
            Pools.free(tmp);

            targetX = tmp.x;
            targetY = tmp.y;
        }

        // Each set overload clears the other two modes, so at most one of actor, supplier or fixed
        // point drives the target.
        if(positionBind != null) {
            Vector2 vector2 = positionBind.get();
            targetX = vector2.x;
            targetY = vector2.y;
        }

        // The right edge lands at targetX plus the X offset, and the vertical centre at targetY
        // plus the Y offset.
        setPosition(targetX - this.getWidth() + xCoordinate, targetY - this.getHeight() / 2f + yCoordinate);
    }

    @Override
    public void set(Actor targetActor, float pad) {
        this.targetActor = targetActor;
        this.positionBind = null;
        this.pad = pad;

        this.time = 1f;
    }

    @Override
    public void set(float targetX, float targetY, float pad) {
        this.targetActor = null;
        this.positionBind = null;
        this.targetX = targetX;
        this.targetY = targetY;
        this.pad = pad;

        this.time = 1f;
    }

    @Override
    public void set (Supplier<Vector2> positionBind, float pad) {
        this.targetActor = null;
        this.positionBind = positionBind;
        this.pad = pad;

        this.time = 1f;
    }
}
