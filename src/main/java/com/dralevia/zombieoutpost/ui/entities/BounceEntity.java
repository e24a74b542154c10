/*
 * Scatters copies of a drawable that pop upward with random speed, fall under gravity, fade out
 * and vanish when they land. throwMany spawns 7 to 12 images into the game layer; throwManyUI
 * spawns a given count into the UI layer, optionally larger. configure stores the spawn point in
 * startPos and uses position as an offset from it, starting at zero. Each update moves that
 * offset, converts the spawn point with MiscUtils.gameToUI and places the image at the converted
 * point plus the offset. The entity removes itself once the offset falls below a random ground
 * level.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.logic.entities.IDrawableEntity;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.ui.GameUI;

public class BounceEntity extends SimpleEntity implements IDrawableEntity {

    static {
        Pooling.ENTITY_POOL.addPool(BounceEntity::new, BounceEntity.class);
    }

    /**
     * Gravity is in units per second squared and lowers velocity.y in each update.
     */
    private static final float gravity = 2000;
    private static final float verticalVelocity = 700f;
    private static final float horizontalVelocityRange = 500.0f;

    // instance variables
    private Vector2 velocity = new Vector2();
    private Vector2 startPos = new Vector2();
    private float groundPoint = 0;
    private boolean markedToTerminate = false;
    private final Image image = new Image();

    public Image getImage() {
        return image;
    }

    public static void throwMany(Drawable drawable, float x, float y) {
        int many = MathUtils.random(7, 12);
        for (int i = 0; i < many; i++) {
            BounceEntity bounceEntity = API.get(EntitySystem.class).createEntity(BounceEntity.class);
            bounceEntity.configure(drawable, x, y, false);

            // A sound event is posted for every spawned image.
            API.get(AudioController.class).postGlobalEvent(1619108836L);
        }
    }


    public static void throwManyUI(Drawable drawable, float x, float y, int many) {
        throwManyUI(drawable, x, y, many, false);
    }

    public static void throwManyUI(Drawable drawable, float x, float y, int many, boolean bigger) {

        for (int i = 0; i < many; i++) {
            BounceEntity bounceEntity = API.get(EntitySystem.class).createEntity(BounceEntity.class);
            bounceEntity.configure(drawable, x, y, true, bigger);

            // Only the first seven images post the sound, however many are spawned.
            if (i < 7) API.get(AudioController.class).postGlobalEvent(1619108836L);
        }
    }

    private void configure(Drawable drawable, float x, float y, boolean toUi) {
        this.configure(drawable, x, y, toUi, false);
    }
    private void configure(Drawable drawable, float x, float y, boolean toUi, boolean bigger) {
        this.image.setDrawable(drawable);
        this.image.setScaling(Scaling.fit);
        // The size is random between 30 and 50, or between 50 and 70 when bigger is set.
        float size = bigger ? MathUtils.random(50, 70) : MathUtils.random(30, 50);
        this.image.setSize(size, size);
        this.position.set(x, y);
        this.startPos.set(this.position);
        // After the spawn point is copied to startPos, position is zeroed and from then on holds
        // only the offset.
        this.position.setZero();

        this.image.setTouchable(Touchable.disabled);


        // Horizontal speed is random in -500 to 500 and vertical speed in 0 to 700, so every image
        // starts moving level or upward.
        this.velocity.set(MathUtils.random(-horizontalVelocityRange, horizontalVelocityRange), MathUtils.random(0, verticalVelocity));
        // position.y is 0 at this point, so the ground level is 100 to 160 units below the spawn
        // point.
        this.groundPoint = this.position.y - MathUtils.random(100, 160);


        if (toUi) {
            GameUI.addActorEntityToUI(this.image);
        } else {
            GameUI.addActorEntityToGame(this.image);
        }


        // set opacity
        this.image.getColor().a = 1;

        // The image is placed right away so it does not appear at a stale position before the
        // first update.
        tmp.set(startPos);
        MiscUtils.gameToUI(tmp);
        this.image.setPosition(position.x + tmp.x, position.y + tmp.y);

    }

    @Override
    public void update(float delta) {

        // With a starting vertical speed of 700, the image reaches its peak after 0.35 s, 122.5
        // units up.
        this.velocity.y -= delta * gravity;
        // This damping is applied once per update and is not scaled by delta.
        this.velocity.x *= 0.96f;


        // Fade out
        float v = this.image.getColor().a - (delta * 0.8f);
        // At 0.8 alpha per second, an image becomes fully transparent after 1.25 s; the result is
        // clamped so alpha never goes below 0.
        this.image.getColor().a = (v < 0 ? 0 : v);

        this.position.x += (this.velocity.x) * delta;
        this.position.y += (this.velocity.y) * delta;

        // Once the offset drops below ground, it is snapped to ground and the entity ends; the
        // markedToTerminate flag keeps this branch from running again.
        if (this.position.y < this.groundPoint && !this.markedToTerminate) {
            this.position.y = this.groundPoint;
            this.velocity.y *= -1;
            this.velocity.y *= 0.25f;
            this.velocity.setZero();
            this.terminate();
        }

        // The spawn point is converted on every update, so the image follows any change in the
        // game-to-UI mapping.
        tmp.set(startPos);
        MiscUtils.gameToUI(tmp);
        this.image.setPosition(position.x + tmp.x, position.y + tmp.y);


        if (Math.abs(this.velocity.y) < 20 && Math.abs(this.position.y - this.groundPoint) < 10) {
            this.terminate();
        }
    }

    private void terminate() {
        // The flag is set before removal so the ground branch in update will not fire again.
        this.markedToTerminate = true;
        removeRunnable.run();
    }

    private final Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            remove();
        }
    };

    @Override
    public void remove() {
        // The image is detached before the base removal so the pooled instance leaves no actor on
        // the stage.
        image.remove();
        super.remove();
    }

    @Override
    public void reset() {
        super.reset();
        // Only the flag needs clearing here; velocity, ground level and positions are overwritten
        // by configure on the next use.
        this.markedToTerminate = false;
    }

    @Override
    public void draw(Batch batch) {

    }
}
