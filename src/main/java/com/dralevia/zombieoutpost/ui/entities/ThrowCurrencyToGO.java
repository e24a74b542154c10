/*
 * Flings currency icons from a start point to a target, each icon as its own entity with a random
 * upward launch and spin. The public throwCurrency overloads turn actors or a game object into two
 * points, and the last overload spawns a number of entities with staggered delays. throwTo sets
 * each entity's image, random motion and flight time. After the delay, update runs simple physics
 * and removes the entity when it falls back to the target height, placing the image in the UI
 * effects container at those same coordinates.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class ThrowCurrencyToGO extends SimpleEntity {
    /**
     * Downward acceleration in units per second squared, taken off velocity.y each frame.
     */
    private static final float GRAVITY = 3500;

    private GameObject go;
    private Image image;

    private Vector2 startPos = new Vector2();
    private Vector2 target = new Vector2();
    private Vector2 velocity = new Vector2();

    private float rotationalVelocity;
    private float duration;
    private float maxScale;

    private float alpha;
    private boolean armed;
    private float delayTimer;

    static {
        Pooling.ENTITY_POOL.addPool(ThrowCurrencyToGO::new, ThrowCurrencyToGO.class);
    }

    {
        image = new Image();
    }

    /**
     * Returns the static tmp3 vector itself, so a caller must copy it before the next call
     * overwrites it.
     */
    public static Vector2 getGOPosition (GameObject gameObject) {
        tmp3.setZero();
        TransformComponent.localToWorld(gameObject, tmp3);
        return tmp3;
    }

    public static void throwCurrency(CustomCurrency customCurrency, Actor fromActor, Actor toActor, int count, float delayBetweenEach) {
        // Both points are actor centers, converted to stage coordinates.
        tmp2.set(toActor.getWidth() / 2f, toActor.getHeight() / 2f);
        tmp.set(fromActor.getWidth() / 2f, fromActor.getHeight() / 2f);

        toActor.localToStageCoordinates(tmp2);
        fromActor.localToStageCoordinates(tmp);

        throwCurrency(customCurrency, tmp, tmp2, count, delayBetweenEach, null);
    }

    /**
     * The game object's world position is the target, and the object is passed on so remove
     * receives it.
     */
    public static void throwCurrency(CustomCurrency customCurrency, Actor fromActor, GameObject toGameObject, int count, float delayBetweenEach) {
        tmp2.set(getGOPosition(toGameObject));
        tmp.set(fromActor.getWidth() / 2f, fromActor.getHeight() / 2f);

        fromActor.localToStageCoordinates(tmp);

        throwCurrency(customCurrency, tmp, tmp2, count, delayBetweenEach, toGameObject);
    }

    public static void throwCurrency(CustomCurrency customCurrency, Vector2 from, Vector2 to, int count, float delayBetweenEach, GameObject toGameObject) {
        // The entity count is count/30 from 80 upward and count/5 below that; e.g. 100 gives 3, 79
        // gives 15, 40 gives 8, and any count under 5 gives none. Each next entity waits
        // delayBetweenEach longer, so the delays run 0, d, 2d and so on.
        int throwAmount = 1;

        if (count >= 80) {
            throwAmount = count/30;
        }
        else {
            throwAmount = count/5;
        }

        float td = 0f;
        for (int i = 0; i < throwAmount; i++) {
            ThrowCurrencyToGO throwCurrencyToGO = API.get(EntitySystem.class).createEntity(ThrowCurrencyToGO.class);
            throwCurrencyToGO.setPosition(from);
            throwCurrencyToGO.setGo(toGameObject);
            throwCurrencyToGO.throwTo(customCurrency, to.x, to.y, td);
            td += delayBetweenEach;
        }
    }

    private void setGo(GameObject gameObject) {
        this.go = gameObject;
    }

    private void throwTo(CustomCurrency customCurrency, float toX, float toY, float delay) {
        this.delayTimer = delay;
        startPos.set(position);

        // The image is added now but stays hidden until the delay runs out.
        GameUI.get().getUiEffectsContainer().addActor(image);

        Drawable drawable = customCurrency.getDrawable();
        image.setDrawable(drawable);
        image.setSize(50, 50);
        image.setVisible(false);

        target.set(toX, toY);

        // Launch speed is random within 1000 units either way horizontally and from 2200 to 2700
        // upward, so the throws spread out.
        velocity.set(MathUtils.random(-1000, 1000), MathUtils.random(2200, 2700));
        rotationalVelocity = MathUtils.random(-300, 300);
        maxScale = MathUtils.random(1.3f, 1.6f);

        // Flight time to the target height; update uses it to move alpha from 0 to 1.
        duration = calculateTimeToHitGround(startPos.y, velocity.y, GRAVITY, target.y);

        image.setRotation(MathUtils.random() * 360f);

        alpha = 0;
        armed = false;
    }

    /**
     * Solves startY + velocityY*t - gravity/2*t^2 = targetY for t and returns the later root, the
     * downward crossing. E.g. start and target at the same height, with velocity 2500 and gravity
     * 3500, give roots 0 and about 1.43s. If the target is above the peak, the discriminant is
     * negative and the result is NaN.
     */
    public static float calculateTimeToHitGround(float startY, float velocityY, float gravity, float targetY) {
        double a = -0.5 * gravity;
        double b = velocityY;
        double c = startY - targetY;

        double discriminant = b * b - 4 * a * c;

        double sqrtDiscriminant = Math.sqrt(discriminant);

        double t1 = (-b + sqrtDiscriminant) / (2 * a);
        double t2 = (-b - sqrtDiscriminant) / (2 * a);

        // We are interested in the positive value of time
        return (float) Math.max(t1, t2);
    }

    @Override
    public void update(float delta) {
        // The delay counts down first; once it is negative it is held at 0, so every later frame
        // moves the entity.
        delayTimer -= delta;
        if (delayTimer < 0f) {
            delayTimer = 0f;

            // alpha is the fraction of the flight time that has passed, clamped to 1.
            alpha += delta / duration;
            alpha = MathUtils.clamp(alpha, 0, 1f);

            velocity.y -= GRAVITY * delta;

            float originalY = position.y;
            // Explicit Euler step: position moves by velocity times delta, using the velocity
            // gravity has just updated.
            tmp.set(velocity);
            tmp.scl(delta);
            position.add(tmp);

            // armed is set once the entity has been above the target, so a throw that starts below
            // it is not removed before it rises.
            if (position.y > target.y) {
                // make sure we are above target, so we can start tracking fall back
                armed = true;
            }

            // The drawn x is pulled from the physics x toward target.x by alpha, so it reaches
            // target.x when alpha is 1, while position.x keeps its own drift.
            float x = MathUtils.lerp(position.x, target.x, alpha);

            if (originalY > target.y && position.y <= target.y) {
                // this frame it dropped below the target level
                position.y = target.y;
                remove();
            }

            if (position.y <= target.y) {
                // target already below and we been armed, kill it now
                if (armed) {
                    position.y = target.y;
                    remove();
                }
            }

            image.setPosition(x, position.y);
            // Scale is a parabola in alpha: 1 at both ends and maxScale at 0.5; e.g. maxScale 1.5
            // at alpha 0.25 gives 1.375.
            image.setScale(-4f * (maxScale - 1f) * (alpha - 0.5f) * (alpha - 0.5f) + maxScale);
            // Opacity stays near full for most of the flight and drops to 0 as alpha nears 1.
            image.getColor().a = Interpolation.exp5.apply((float) (1f - Math.pow(alpha, 5f)));
            float rotation = image.getRotation();
            rotation += rotationalVelocity * delta;
            image.setRotation(rotation);

            image.setVisible(true);
        }
    }



    @Override
    public void remove() {
        super.remove();

        // Detaches and hides the image and resets armed and go, so a reused entity starts from a
        // clean state.
        image.remove();
        image.setVisible(false);
        armed = false;
        boinkGo(go);
        go = null;
    }

    private void boinkGo(GameObject go) {

    }
}
