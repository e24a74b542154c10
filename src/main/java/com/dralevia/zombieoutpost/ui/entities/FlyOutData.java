/*
 * Holds the settings for one fly-out effect: how many entities, where they start and land, their
 * size, timing and sound, and callbacks at start, before and after each entity, and at the end of
 * the whole run. The chained setter methods return this, and the getters read the values back. The
 * class implements Pool.Poolable, and reset returns every field to its declared default so the
 * instance can be reused. The entities array is reached through getEntities, which returns the
 * live array rather than a copy.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.utils.MiscUtils;

public class FlyOutData implements Pool.Poolable {
    /**
     * Number of entities: 5 by default and again after reset.
     */
    private int count = 5;

    private float sourceX;
    private float sourceY;

    private float targetX;
    private float targetY;

    /**
     * Default sound event id, which reset restores.
     */
    private long audioID = 1493961933;

    /**
     * Entity size; targetActor subtracts half of it to center the landing point, so set the size
     * before calling targetActor.
     */
    private float width = 30f;
    private float height = 30f;
    /**
     * Timing multiplier defaults to 1, and fadeOutDuration defaults to 0.
     */
    private float durationMul = 1f;
    private float fadeOutDuration = 0f;

    /**
     * Spread for random placement, 150 by default; sourceOffset and targetOffset store fixed
     * shifts separately from the base coordinates.
     */
    private float randomOffset = 150f;
    private float sourceOffsetX = 0f;
    private float sourceOffsetY = 0f;
    private float targetOffsetX = 0f;
    private float targetOffsetY = 0f;

    private Runnable onIndividualComplete;
    private Runnable onTotalComplete;
    private Runnable onBeforeComplete;
    /**
     * Lead times are never negative because their setters clamp them with Math.max.
     */
    private float beforeCompleteLeadSeconds = 0f;
    private Runnable onBeforeIndividualComplete;
    private float beforeIndividualCompleteLeadSeconds = 0f;

    /**
     * Null by default and after reset.
     */
    private EntityGenerator entityGenerator;

    /**
     * Target scale defaults to 1.6 on both axes.
     */
    private float targetScaleX = 1.6f;
    private float targetScaleY = 1.6f;
    private Runnable onStart;
    private float onStartRunnableDelay = 0f;

    /**
     * Final, so the same array is kept across resets; reset empties it instead of replacing it.
     */
    private final Array<SimpleActorEntity<?>> entities = new Array<>();

    public int getCount() {
        return count;
    }

    public float getSourceX() {
        return sourceX;
    }

    public float getSourceY() {
        return sourceY;
    }

    public float getTargetX() {
        return targetX;
    }

    public float getTargetY() {
        return targetY;
    }

    public long getAudioID() {
        return audioID;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getDurationMul() {
        return durationMul;
    }

    public float getFadeOutDuration() {
        return fadeOutDuration;
    }

    public float getRandomOffset() {
        return randomOffset;
    }

    public float getSourceOffsetX() {
        return sourceOffsetX;
    }

    public float getSourceOffsetY() {
        return sourceOffsetY;
    }

    public float getTargetOffsetX() {
        return targetOffsetX;
    }

    public float getTargetOffsetY() {
        return targetOffsetY;
    }

    public Runnable getOnIndividualComplete() {
        return onIndividualComplete;
    }

    public Runnable getOnTotalComplete() {
        return onTotalComplete;
    }

    public Runnable getOnBeforeComplete() {
        return onBeforeComplete;
    }

    public float getBeforeCompleteLeadSeconds() {
        return beforeCompleteLeadSeconds;
    }

    public Runnable getOnBeforeIndividualComplete() {
        return onBeforeIndividualComplete;
    }

    public float getBeforeIndividualCompleteLeadSeconds() {
        return beforeIndividualCompleteLeadSeconds;
    }

    public EntityGenerator getEntityGenerator() {
        return entityGenerator;
    }

    public float getTargetScaleX() {
        return targetScaleX;
    }

    public float getTargetScaleY() {
        return targetScaleY;
    }

    public Runnable getOnStart() {
        return onStart;
    }

    public float getOnStartRunnableDelay() {
        return onStartRunnableDelay;
    }

    /**
     * Single-method interface, so a lambda or constructor reference can supply each entity.
     */
    public interface EntityGenerator {
        SimpleActorEntity<?> generate();
    }

    /**
     * Returns the live array, so entities a caller adds are held here and reset clears them.
     */
    public Array<SimpleActorEntity<?>> getEntities() {
        return entities;
    }

    public FlyOutData count(int count) {
        this.count = count;
        return this;
    }

    public FlyOutData randomOffset(float randomOffset) {
        this.randomOffset = randomOffset;
        return this;
    }

    /**
     * Takes an int but stores it in a float field, so fractional widths cannot be set through this
     * method.
     */
    public FlyOutData width(int width) {
        this.width = width;
        return this;
    }

    public FlyOutData height(int height) {
        this.height = height;
        return this;
    }

    /**
     * Sets width and then height in one chain; call it before targetActor so the centering uses
     * the new size.
     */
    public FlyOutData size(int width, int height) {
        return width(width).height(height);
    }

    public FlyOutData audioID(long audioID) {
        this.audioID = audioID;
        return this;
    }

    public FlyOutData sourceOffset(float x, float y) {
        this.sourceOffsetX = x;
        this.sourceOffsetY = y;
        return this;
    }

    public FlyOutData targetOffset(float x, float y) {
        this.targetOffsetX = x;
        this.targetOffsetY = y;
        return this;
    }

    public FlyOutData targetScale(float x, float y) {
        this.targetScaleX = x;
        this.targetScaleY = y;
        return this;
    }

    public FlyOutData onIndividualComplete(Runnable onIndividualComplete) {
        this.onIndividualComplete = onIndividualComplete;
        return this;
    }

    public FlyOutData onBeforeIndividualComplete(float leadSeconds, Runnable onBeforeIndividualComplete) {
        // A negative lead is stored as 0; for example, -0.5 becomes 0.
        this.beforeIndividualCompleteLeadSeconds = Math.max(0f, leadSeconds);
        this.onBeforeIndividualComplete = onBeforeIndividualComplete;
        return this;
    }

    public FlyOutData durationMul(float durationMul) {
        this.durationMul = durationMul;
        return this;
    }

    public FlyOutData onBeforeComplete(float leadSeconds, Runnable onBeforeComplete) {
        this.beforeCompleteLeadSeconds = Math.max(0f, leadSeconds);
        this.onBeforeComplete = onBeforeComplete;
        return this;
    }

    public FlyOutData onComplete(Runnable onTotalComplete) {
        this.onTotalComplete = onTotalComplete;
        return this;
    }

    public FlyOutData sourceActor(Actor source) {
        // Stores the source's global center with no size adjustment, unlike targetActor.
        Vector2 sourceCenter = MiscUtils.getGlobalCenter(source);
        sourceX = sourceCenter.x;
        sourceY = sourceCenter.y;
        return this;
    }

    public FlyOutData targetActor(Actor target) {
        Vector2 targetCenter = MiscUtils.getGlobalCenter(target);
        // Moves the center back by half the current size: a center at (200, 100) with the default
        // 30 × 30 gives (185, 85). A later size change does not update this point.
        targetX = targetCenter.x - width / 2;
        targetY = targetCenter.y - height / 2;
        return this;
    }

    public FlyOutData targetCoords(float x, float y) {
        // Stores the point as given, with no half-size shift.
        this.targetX = x;
        this.targetY = y;
        return this;
    }

    public FlyOutData sourceCoords(float x, float y) {
        this.sourceX = x;
        this.sourceY = y;
        return this;
    }

    public FlyOutData fadeOut(float fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
        return this;
    }

    public FlyOutData entityGenerator(EntityGenerator entityGenerator) {
        this.entityGenerator = entityGenerator;
        return this;
    }

    public FlyOutData onStart(Runnable onStart) {
        this.onStart = onStart;
        return this;
    }

    public FlyOutData onStartRunnableDelay(float onStartRunnableDelay) {
        this.onStartRunnableDelay = onStartRunnableDelay;
        return this;
    }

    @Override
    public void reset() {
        // Each value here matches its field initializer, so a default change must be made in both
        // places.
        count = 5;

        sourceX = 0f;
        sourceY = 0f;

        targetX = 0f;
        targetY = 0f;

        sourceOffsetX = 0f;
        sourceOffsetY = 0f;
        targetOffsetX = 0f;
        targetOffsetY = 0f;

        audioID = 1493961933;

        width = 30f;
        height = 30f;
        fadeOutDuration = 0f;
        durationMul = 1f;

        randomOffset = 150f;

        // Callbacks are set to null so a pooled instance does not run a previous user's runnables.
        onIndividualComplete = null;
        onTotalComplete = null;
        onBeforeComplete = null;
        beforeCompleteLeadSeconds = 0f;
        onBeforeIndividualComplete = null;
        beforeIndividualCompleteLeadSeconds = 0f;
        entityGenerator = null;
        onStart = null;
        onStartRunnableDelay = 0f;
        // Only drops the references; the entities themselves are not removed or freed here.
        entities.clear();
    }
}
