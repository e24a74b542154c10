/*
 * Flings copies of a sprite from a point toward a spot on a game object, each copy as its own
 * entity, and gives the target a short squash when one lands. throwSprite converts the target
 * point to world coordinates and spawns count entities with staggered delays. throwTo sets the
 * image and random motion, and update runs the physics in game coordinates, converting to UI
 * coordinates only for drawing. The first active frame posts an audio event once, and remove
 * resets the entity and animates the target if it is idle.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.game.entities.ActorGoBinder;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class ThrowSpriteToASMBoss extends SimpleEntity {
    /**
     * Gravity in game units per second squared, much smaller than the currency throw's because
     * motion here is in game units.
     */
    private static final float GRAVITY = 55;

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
    private boolean fired;
    private float delayTimer;

    static {
        Pooling.ENTITY_POOL.addPool(ThrowSpriteToASMBoss::new, ThrowSpriteToASMBoss.class);
    }

    {
        image = new Image();
    }

    public static Vector2 getGOPosition (GameObject gameObject) {
        tmp3.setZero();
        TransformComponent.localToWorld(gameObject, tmp3);
        return tmp3;
    }

    /**
     * toPoint is treated as local to toGameObject and turned into world coordinates, while x and y
     * are used as given. Exactly count entities spawn, with delays 0, d, 2d and so on.
     */
    public static void throwSprite(Drawable drawable, float x, float y, Vector2 toPoint, GameObject toGameObject, int count, float delayBetweenEach) {
        tmp.set(x, y);
        tmp2.set(toPoint);

        // tmp2 now holds the target's world point, reused for every spawn.
        TransformComponent.localToWorld(toGameObject, tmp2);

        float td = 0f;

        for (int i = 0; i < count; i++) {
            ThrowSpriteToASMBoss throwSpriteToASMBoss = API.get(EntitySystem.class).createEntity(ThrowSpriteToASMBoss.class);
            throwSpriteToASMBoss.setPosition(tmp);
            throwSpriteToASMBoss.setGo(toGameObject);
            throwSpriteToASMBoss.throwTo(drawable, tmp2.x, tmp2.y, td);
            td += delayBetweenEach;
        }
    }

    private void setGo(GameObject gameObject) {
        this.go = gameObject;
    }

    private void throwTo(Drawable drawable, float toX, float toY, float delay) {
        this.delayTimer = delay;
        startPos.set(position);

        // The image lives in the game layer and stays hidden until the delay expires.
        GameUI.get().addActorEntityToGame(image);

        image.setDrawable(drawable);
        image.setSize(50, 50);
        image.setVisible(false);

        target.set(toX, toY);

        // MathUtils.random with int bounds returns ints, so horizontal speed is a whole number
        // from -8 to 8 and upward speed is 22 or 23; spin is likewise a whole number from -10 to
        // 10.
        velocity.set(MathUtils.random(-8, 8), MathUtils.random(22, 23));
        rotationalVelocity = MathUtils.random(-10, 10);
        maxScale = MathUtils.random(1.3f, 2);

        // With start and target at the same height and an upward speed of 22, flight time is
        // 2*22/55, or 0.8s, and alpha spans that time.
        duration = calculateTimeToHitGround(startPos.y, velocity.y, GRAVITY, target.y);

        image.setRotation(MathUtils.random(-10, 10));

        alpha = 0;
        armed = false;
    }

    /**
     * Same quadratic as in the currency throw: returns the later time at which startY +
     * velocityY*t - gravity/2*t^2 equals targetY, or NaN if the target is above the peak.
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
        delayTimer -= delta;
        if (delayTimer < 0f) {
            // fire runs on every active frame but acts only once, because fired stays true until
            // remove.
            fire();
            delayTimer = 0f;

            alpha += delta / duration;
            alpha = MathUtils.clamp(alpha, 0, 1f);

            velocity.y -= GRAVITY * delta;

            float originalY = position.y;
            tmp.set(velocity);
            tmp.scl(delta);
            position.add(tmp);

            // armed means the sprite has been above the target, so falling to or below it
            // afterwards ends the throw.
            if (position.y > target.y) {
                // make sure we are above target, so we can start tracking fall back
                armed = true;
            }

            float x = MathUtils.lerp(position.x, target.x, alpha);

            // A downward crossing in this frame snaps the sprite to the target height and removes
            // the entity.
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

            tmp.set(x, position.y);
            // Physics runs in game coordinates; only the drawn position is converted to UI
            // coordinates.
            MiscUtils.gameToUI(tmp);

            image.setPosition(tmp.x, tmp.y);
            // Scale peaks at maxScale halfway through the flight and is 1 at both ends.
            image.setScale(-4f * (maxScale - 1f) * (alpha - 0.5f) * (alpha - 0.5f) + maxScale);
            float rotation = image.getRotation();
            rotation += rotationalVelocity * delta;
            image.setRotation(rotation);

            image.setVisible(true);
        }
    }

    private void fire() {
        if (fired) return;
        // Posts a fixed global audio event through the audio controller.
        AudioManager.controller().postGlobalEvent(1081563622L);
        fired = true;
    }

    @Override
    public void remove() {
        super.remove();

        // Clearing fired lets a reused entity post its sound again.
        fired = false;
        image.remove();
        image.setVisible(false);
        armed = false;
        // go is handed to boinkGo before it is cleared.
        boinkGo(go);
        go = null;
    }

    private void boinkGo(GameObject go) {
        // Skips the bounce while the object already has actions, so overlapping landings do not
        // stack. The object squashes to 1.05 by 0.95 and dips 0.1 over 0.1s, then returns over
        // 0.07s, ending at its original scale and position.
        if (go != null && !ActorGoBinder.hasActions(go)) {
            ActorGoBinder.addAction(go, Actions.parallel(
                    Actions.sequence(
                            Actions.scaleTo(1.05f, 0.95f, 0.1f),
                            Actions.scaleTo(1f, 1f, 0.07f)),
                    Actions.sequence(
                            Actions.moveBy(0, -0.1f, 0.1f),
                            Actions.moveBy(0, 0.1f, 0.07f))
            ));
        }
    }
}
