/*
 * Plays a burst of currency or image icons that rise from a source point, swing sideways, then fly
 * into a receiver and fade, posting a sound as each icon appears. Every public execute overload
 * gets an instance from EntitySystem, turns its source and target into stage coordinates, and
 * passes through the chain of start methods to the last one. That last start builds one
 * ImageEntity and one scene2d action sequence per icon. update counts down a fixed lifetime, then
 * remove takes down all icons and the entity. The static temp vectors are shared by all calls, so
 * each overload reads them back before it returns.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class FlyOutCurrency extends SimpleEntity {

    static {
        // Registers a factory for this class with Pooling.ENTITY_POOL; the execute methods get
        // their instances through EntitySystem.createEntity(FlyOutCurrency.class) rather than by
        // calling the constructor.
        Pooling.ENTITY_POOL.addPool(FlyOutCurrency::new, FlyOutCurrency.class);
    }

    /**
     * Base icon edge before scaleFlyoutIconSize applies ICON_SIZE_MULTIPLIER, so the default icon
     * is 70 × 1.35 = 94.5 units.
     */
    private static final int DEFAULT_ICON_SIZE = 70;
    public static final float ICON_SIZE_MULTIPLIER = 1.35f;

    /**
     * Seconds left before update removes this entity and every icon; start sets it to 4.
     */
    private float killTimer;

    /**
     * Scratch vector for a source point converted from game to UI space, kept apart from tmp3 so
     * the receiver conversion that follows does not overwrite the source.
     */
    protected static Vector2 tmp4 = new Vector2();
    protected static Vector2 tmp5 = new Vector2();

    /**
     * Icons created by start; this entity removes them all together in remove.
     */
    private Array<ImageEntity> images = new Array<>();


    /**
     * Defaults to 20 icons; x and y are game coordinates, which the six-argument form converts to
     * UI space.
     */
    public static FlyOutCurrency execute (Currency currency, float x, float y, Actor receiver) {
        return execute(currency, x, y, receiver, 20);
    }

    public static FlyOutCurrency execute (Currency currency, float x, float y, Actor receiver, int count) {
        return execute(currency, x, y, receiver, count, DEFAULT_ICON_SIZE);
    }

    /**
     * Converts the game point into UI space in tmp3 and hands the values straight to start, before
     * another call can reuse the shared vector.
     */
    public static FlyOutCurrency execute (Currency currency, float x, float y, Actor receiver, int count, int iconSize) {
        FlyOutCurrency currencyEntity = API.get(EntitySystem.class).createEntity(FlyOutCurrency.class);
        tmp3.set(x, y);
        MiscUtils.gameToUI(tmp3);
        currencyEntity.start(currency, count, tmp3.x, tmp3.y, receiver, null, iconSize);
        return currencyEntity;
    }

    public static FlyOutCurrency execute (Drawable image, Actor source, Actor receiver, int count) {
        FlyOutCurrency currencyEntity = API.get(EntitySystem.class).createEntity(FlyOutCurrency.class);
        Vector2 sourceCenter = MiscUtils.getGlobalCenter(source);
        // The landing point is the offset (28, 20) inside the receiver, converted to stage
        // coordinates; every receiver-based path uses this same offset.
        tmp3.set(28, 20);
        receiver.localToStageCoordinates(tmp3);
        // Drawable overloads always post this one audio event, while the Currency path picks the
        // event by currency.
        currencyEntity.start(image, count, sourceCenter.x, sourceCenter.y, tmp3.x, tmp3.y, 1493961933);
        return currencyEntity;
    }

    public static FlyOutCurrency execute (Drawable image, Actor source, Actor receiver, int count, Runnable onComplete) {
        FlyOutCurrency currencyEntity = API.get(EntitySystem.class).createEntity(FlyOutCurrency.class);
        Vector2 sourceCenter = MiscUtils.getGlobalCenter(source);
        tmp3.set(28, 20);
        receiver.localToStageCoordinates(tmp3);
        currencyEntity.start(image, count, sourceCenter.x, sourceCenter.y, tmp3.x, tmp3.y, 1493961933, onComplete);
        return currencyEntity;
    }

    public static FlyOutCurrency execute (Drawable image, Actor source, Actor receiver, int count, float iconSize) {
        FlyOutCurrency currencyEntity = API.get(EntitySystem.class).createEntity(FlyOutCurrency.class);
        Vector2 sourceCenter = MiscUtils.getGlobalCenter(source);
        tmp3.set(28, 20);
        receiver.localToStageCoordinates(tmp3);
        currencyEntity.start(image, count, sourceCenter.x, sourceCenter.y, tmp3.x, tmp3.y, 1493961933, null, iconSize);
        return currencyEntity;
    }

    /**
     * Here x and y are used as the landing point exactly as given, with no game-to-UI conversion
     * and no receiver offset.
     */
    public static FlyOutCurrency execute (Drawable image, Actor source, float x, float y, int count) {
        FlyOutCurrency currencyEntity = API.get(EntitySystem.class).createEntity(FlyOutCurrency.class);
        Vector2 sourceCenter = MiscUtils.getGlobalCenter(source);
        currencyEntity.start(image, count, sourceCenter.x, sourceCenter.y, x, y, 1493961933);
        return currencyEntity;
    }

    /**
     * The source is a game point converted in tmp4, while tmp3 holds the receiver landing point,
     * so both stay intact until start reads them.
     */
    public static FlyOutCurrency execute (Drawable image, float x, float y, Actor receiver, int count) {
        FlyOutCurrency currencyEntity = API.get(EntitySystem.class).createEntity(FlyOutCurrency.class);
        tmp4.set(x, y);
        MiscUtils.gameToUI(tmp4);
        tmp3.set(28, 20);
        receiver.localToStageCoordinates(tmp3);
        currencyEntity.start(image, count, tmp4.x, tmp4.y, tmp3.x, tmp3.y, 1493961933);
        return currencyEntity;
    }

    public static FlyOutCurrency execute (Drawable image, float x, float y, Actor receiver, int count, int iconSize) {
        FlyOutCurrency currencyEntity = API.get(EntitySystem.class).createEntity(FlyOutCurrency.class);
        tmp4.set(x, y);
        MiscUtils.gameToUI(tmp4);
        tmp3.set(28, 20);
        receiver.localToStageCoordinates(tmp3);
        currencyEntity.start(image, count, tmp4.x, tmp4.y, tmp3.x, tmp3.y, 1493961933, null, iconSize);
        return currencyEntity;
    }

    public static FlyOutCurrency execute (Drawable image, float x, float y, Actor receiver, int count, Runnable onComplete) {
        FlyOutCurrency currencyEntity = API.get(EntitySystem.class).createEntity(FlyOutCurrency.class);
        tmp4.set(x, y);
        MiscUtils.gameToUI(tmp4);
        tmp3.set(28, 20);
        receiver.localToStageCoordinates(tmp3);
        currencyEntity.start(image, count, tmp4.x, tmp4.y, tmp3.x, tmp3.y, 1493961933, onComplete);
        return currencyEntity;
    }

    public static FlyOutCurrency execute (Currency currency, Actor source, Actor receiver, int count) {
        return execute(currency, source, receiver, count, DEFAULT_ICON_SIZE);
    }

    public static FlyOutCurrency execute (Currency currency, Actor source, Actor receiver, int count, int iconSize) {
        FlyOutCurrency currencyEntity = API.get(EntitySystem.class).createEntity(FlyOutCurrency.class);
        currencyEntity.start(currency, count, source, receiver, null, iconSize);
        return currencyEntity;
    }

    public static FlyOutCurrency execute (Currency currency, Actor source, Actor receiver) {
        return execute(currency, source, receiver, 20);
    }

    /**
     * onComplete is attached to each icon's sequence, so it runs once per icon, count times in
     * all, and never when count is zero.
     */
    public static FlyOutCurrency execute (Currency currency, int count, Actor source, Actor receiver, Runnable onComplete) {
        FlyOutCurrency currencyEntity = API.get(EntitySystem.class).createEntity(FlyOutCurrency.class);

        currencyEntity.start(currency, count, source, receiver, onComplete);
        return currencyEntity;
    }

    private void start(Currency currency, int count, Actor source, Actor receiver, Runnable onComplete) {
        start(currency, count, source, receiver, onComplete, DEFAULT_ICON_SIZE);
    }

    private void start(Currency currency, int count, Actor source, Actor receiver, Runnable onComplete, int iconSize) {
        Vector2 sourceCenter = MiscUtils.getGlobalCenter(source);
        start(currency, count, sourceCenter.x, sourceCenter.y, receiver, onComplete, iconSize);
    }

    private void start(Currency currency, int count, float sourceX, float sourceY, Actor receiver, Runnable onComplete, int iconSize) {

        // Currency.HC keeps the first event id and any other currency switches to the second;
        // equals is called on currency, so it must not be null.
        long audioID = 1493961933;
        if (!currency.equals(Currency.HC)) {
            audioID = 1967361729;
        }

        tmp3.set(28, 20);
        receiver.localToStageCoordinates(tmp3);
        start(currency.getDrawable(), count, sourceX, sourceY, tmp3.x, tmp3.y, audioID, onComplete, iconSize);
    }

    private void start(Drawable image, int count, float sourceX, float sourceY, float x, float y, long audioId) {
        start(image, count, sourceX, sourceY, x, y, audioId, null);
    }

    private void start(Drawable image, int count, float sourceX, float sourceY, float x, float y, long audioId, Runnable onComplete) {
        start(image, count, sourceX, sourceY, x, y, audioId, onComplete, 70f);
    }

    /**
     * Builds every icon at once, and each icon waits i × 0.013 s before appearing, so with 20
     * icons the last starts 0.247 s late.
     */
    private void start(Drawable image, int count, float sourceX, float sourceY, float x, float y, long audioId, Runnable onComplete, float iconSize) {
        // After its delay, each icon's path takes 0.15 + 0.25 + 0.4 + 0.62 = 1.42 s, so the
        // default 20 icons finish by about 1.67 s, inside this 4 s lifetime.
        this.killTimer = 4f;

        // The incoming size is scaled here, so a caller passing 70 gets 94.5-unit icons.
        iconSize = scaleFlyoutIconSize(iconSize);

        for (int i = 0; i < count; i++) {
            ImageEntity imageActor = ImageEntity.make(image, iconSize);
            // The start point moves by a whole-unit random amount within ±30 on each axis around
            // the source; the vector comes from the libGDX pool and the final run action frees it.
            Vector2 startCoord = Pools.obtain(Vector2.class).set(sourceX + MathUtils.random(-30, 30), sourceY + MathUtils.random(-30, 30));
            imageActor.setPosition(startCoord.x, startCoord.y);
            images.add(imageActor);

            // The first stop rises 60 to 120 units above the start and drifts up to 20 sideways.
            Vector2 firstStop = Pools.obtain(Vector2.class).set(startCoord.x + MathUtils.random(-20, 20), startCoord.y + 80 + MathUtils.random(-20, 40));

            // The second stop drops 75 to 110 units below the first stop and swings up to 140
            // sideways, which forms the arc before the final flight.
            Vector2 secondStop = Pools.obtain(Vector2.class).set(firstStop.x + MathUtils.random(-140, 140), firstStop.y - 90 + MathUtils.random(-20, 15));

            Vector2 end = Pools.obtain(Vector2.class).set(x, y);

            // Alpha starts at zero and old actions are cleared because the actor may come back
            // from a pool; the centered origin makes the scale pulse grow around the middle.
            imageActor.getActor().getColor().a = 0f;
            imageActor.getActor().clearActions();
            imageActor.getActor().setOrigin(Align.center);

            // The last 0.62 s phase runs three tracks in parallel. The icon moves with pow3Out. It
            // scales to 1.2 over 0.434 s and back to 1 over 0.186 s. Its fade starts at 0.3596 s
            // and lasts 0.2604 s, so all three tracks end together.
            imageActor.getActor().addAction(sequence(
                    delay(i*0.013f),
                    parallel(
                            run(() -> {
                                AudioManager.controller().postGlobalEvent(audioId);
                            }),
                            CustomActions.fadeIn(0.15f)
                    ),
                    moveTo(firstStop.x, firstStop.y, 0.25f, Interpolation.sine),
                    moveTo(secondStop.x, secondStop.y, 0.4f, Interpolation.fastSlow),
                    parallel(
                            moveTo(end.x, end.y, 0.62f, Interpolation.pow3Out),
                            sequence(
                                    scaleTo(1.2f, 1.2f, 0.7f * 0.62f, Interpolation.sineOut),
                                    scaleTo(1f, 1f, 0.3f * 0.62f, Interpolation.sineIn)
                            ),
                            sequence(delay(0.58f * 0.62f), CustomActions.fadeOut(0.42f * 0.62f))
                    ),
                    run(() -> {
                        // Runs after the move and the fade have finished, then returns the four
                        // pooled vectors to the libGDX pool.
                        if (onComplete != null) {
                            onComplete.run();
                        }
                        Pools.free(startCoord);
                        Pools.free(firstStop);
                        Pools.free(secondStop);
                        Pools.free(end);
                    })
            ));
        }
    }


    @Override
    public void update (float delta) {
        // Counts down the lifetime set in start; removal does not wait for the icons' actions to
        // finish.
        killTimer -= delta;

        if (killTimer <= 0f) {
            remove();
        }
    }

    @Override
    public void remove() {
        // Removes every icon before clearing the list, so none stays on the stage after the entity
        // is gone.
        for (ImageEntity imageActor: images) {
            imageActor.remove();
        }
        images.clear();
        super.remove();
    }

    @Override
    public void reset () {
        // Only clears the list; icons leave the stage in remove, which update calls when the timer
        // runs out.
        super.reset();
        images.clear();
    }

    /**
     * Public so other code can size icons to match; for example, 30 becomes 40.5.
     */
    public static float scaleFlyoutIconSize(float iconSize) {
        return iconSize * ICON_SIZE_MULTIPLIER;
    }
}
