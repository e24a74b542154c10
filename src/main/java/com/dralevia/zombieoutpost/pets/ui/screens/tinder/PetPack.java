/*
 * Shows a swipeable pet card pack as a Spine skeleton with two card slots, filled by the front and
 * back PetCard actors. Each draw renders those actors into texture regions and assigns them to
 * region attachments in the slots. advance queues the next pair of bundles and plays "reveal"; the
 * "skin-swap" event, or completion of the reveal wait, applies the queued bundles, plays the
 * rarity sound and card animation, and runs callbacks from runAfterReveal. Drag offset, rotation
 * and scale are added to the bone pose captured when "entrance" completes, and are applied in act
 * only while transform is not blocked.
 */
package com.dralevia.zombieoutpost.pets.ui.screens.tinder;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.utils.ActorFboRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PetPack extends Table {
    private static final boolean LOG_ENABLED = false;
    private static final Logger log = LoggerFactory.getLogger(PetPack.class);

    public static final float CARD_WIDTH = 904f;
    public static final float CARD_HEIGHT = 1296f;
    /**
     * Buffer sizes are the card size rounded up to whole pixels; with 904 by 1296 they are equal
     * to it.
     */
    private static final int CARD_BUFFER_WIDTH = MathUtils.ceil(CARD_WIDTH);
    private static final int CARD_BUFFER_HEIGHT = MathUtils.ceil(CARD_HEIGHT);
    private static final String FRONT_CARD_SLOT_NAME = "front-card-slot";
    private static final String BACK_CARD_SLOT_NAME = "preview-card-test";
    private static final String FRONT_CARD_BONE_NAME = "front-card-bone";
    private static final float REVEAL_WAIT_TIMEOUT = 0.5f;
    private static final float DEFAULT_SPINE_TIME_SCALE = 1.0f;
    /**
     * Looked up by playAppearSound; a rarity missing from the map falls back to the same id that
     * COMMON uses.
     */
    private static final ObjectMap<DrawRarity, Long> RARITY_LONG_OBJECT_MAP = new ObjectMap<>();

    // Audio event ids posted when a card of the given rarity appears
    static {
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.COMMON, 2691460576L);
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.RARE, 3556752103L);
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.EPIC, 3556752103L);
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.LEGENDARY, 3556752103L);
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.EXOTIC, 3556752103L);
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.OBLIVION,3556752103L);
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.IMMORTAL, 3556752103L);
        RARITY_LONG_OBJECT_MAP.put(DrawRarity.ETHEREAL, 3556752103L);
    }

    /**
     * Extra transform layered on the captured bone pose: the offset is added to position, the
     * rotation is added to rotation, and the multiplier scales both axes.
     */
    private final Vector2 cardBonePositionOffset = new Vector2();
    private float cardBoneRotation = 0f;
    private float cardBoneScaleMultiplier = 1f;
    /**
     * Bone pose captured by updateCardBoneOriginalProperties when "entrance" completes; it stays
     * zero until then.
     */
    private float cardBoneOriginalRotation = 0f;
    private final Vector2 cardBoneOriginalPosition = new Vector2();
    private final Vector2 cardBoneOriginalScale = new Vector2();
    /**
     * Starts blocked because the captured scale is still (0,0); applying the transform before
     * capture would set the bone scale to 0 times the multiplier, which is 0.
     */
    private boolean blockTransform = true;
    private float spineTimeScale = DEFAULT_SPINE_TIME_SCALE;

    private final PetCard frontPetCard;
    private final PetCard backPetCard;
    private final SpineActor spine;
    private Bundle currentCardBundle;
    private Bundle nextCardBundle;
    /**
     * Bundles queued by advance; they are applied only by the "skin-swap" event or by
     * completeRevealIfNeeded, and pendingBundleSwap marks that a pair is waiting.
     */
    private Bundle pendingCurrentCardBundle;
    private Bundle pendingNextCardBundle;
    private boolean pendingBundleSwap;
    /**
     * Reveal wait state: set by advance, ended by completeRevealIfNeeded or clearRevealWait. The
     * callback may chain several runAfterReveal callbacks, and the timeout flag keeps the fallback
     * action from being added twice.
     */
    private boolean revealInProgress;
    private Runnable revealCompleteCallback;
    private boolean revealTimeoutScheduled;

    /**
     * Looked up by name in the skeleton; findBone returns null when the bone is absent, which
     * applyCardTransform checks for.
     */
    private final Bone cardBone;
    private final Slot frontCardSlot;
    private final Slot backCardSlot;

    private RegionAttachment frontCardAttachment;
    private RegionAttachment backCardAttachment;
    private final ActorFboRenderer frontCardRegionRenderer;
    private final ActorFboRenderer backCardRegionRenderer;

    public PetPack () {

        frontPetCard = new PetCard();
        backPetCard = new PetCard();
        spine = new SpineActor();

        spine.setFromAssetRepository("tinder-pets-card-deck");
        spine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        // Applies the stored scale so getSpineTimeScale matches the animation state from the
        // start.
        spine.getState().setTimeScale(spineTimeScale);
        cardBone = spine.getSkeleton().findBone(FRONT_CARD_BONE_NAME);
        frontCardSlot = spine.getSkeleton().findSlot(FRONT_CARD_SLOT_NAME);
        backCardSlot = spine.getSkeleton().findSlot(BACK_CARD_SLOT_NAME);
        spine.setSpineScale(0.9f, 460f, 640f);
        add(spine).size(CARD_WIDTH, CARD_HEIGHT);

        // Input stays off until "entrance" or "reveal" completes, or the "enable-drag" event
        // fires.
        disableDrag();

        spine.setOnEvent("main-card-intro-reveal", () -> {
            logDebug("main-card-intro-reveal event");
            // When a swap is pending, the sound and reveal animation are left to
            // applyPendingBundlesIfAny, so they play once, for the new bundle.
            if (!pendingBundleSwap) {
                playAppearSound(currentCardBundle);
                frontPetCard.playRevealEntranceAnimation();
            }
        });
        spine.setOnEvent("skin-swap", () -> {
            logDebug("skin-swap event");
            // Clears offset, rotation, scale and running actions first, so the swapped-in card
            // starts at the captured pose.
            resetBoneAdditionalProperties();
            applyPendingBundlesIfAny();
            completeRevealIfNeeded();
        });
        // Moves on to idle and reopens input. completeRevealIfNeeded is a second route to
        // finishing the reveal when "skin-swap" did not already do it.
        spine.setOnAnimationComplete("reveal", () -> {
            logDebug("reveal animation complete");
            spine.playAnimation("idle");
            enableDrag();
            completeRevealIfNeeded();
        });
        spine.setOnAnimationComplete("entrance", () -> {
            logDebug("entrance animation complete");
            spine.playAnimation("idle");
            // The pose is captured here, after entrance, so later drag offsets are relative to
            // where the entrance left the bone; transform is unblocked only after this capture.
            updateCardBoneOriginalProperties();
            enableTransform();
            enableDrag();
        });
        spine.setOnAnimationComplete("swipe-react", () -> {
            logDebug("swipe react animation complete");
            spine.playAnimation("idle");
        });

        spine.setOnEvent("enable-drag", () -> {
            logDebug("enable-drag");
            enableTransform();
            enableDrag();
            completeRevealIfNeeded();
        });

        // initSlotAttachments needs the slots found above; the regions on its attachments are
        // filled in only at the first draw.
        frontCardRegionRenderer = new ActorFboRenderer();
        backCardRegionRenderer = new ActorFboRenderer();
        initSlotAttachments();
    }

    /**
     * Returns the live vector, so changes made by callers move the card directly on the next act.
     */
    public Vector2 getCardBonePositionOffset() {
        return cardBonePositionOffset;
    }

    public void setCardBoneRotation(float cardBoneRotation) {
        this.cardBoneRotation = cardBoneRotation;
    }

    public float getCardBoneRotation() {
        return cardBoneRotation;
    }

    public void setCardBoneScaleMultiplier(float cardBoneScaleMultiplier) {
        this.cardBoneScaleMultiplier = cardBoneScaleMultiplier;
    }

    public Bundle getCurrentCardBundle () {
        return currentCardBundle;
    }

    public Bundle getNextCardBundle () {
        return nextCardBundle;
    }

    public float getSpineTimeScale () {
        return spineTimeScale;
    }

    private void updateCardBoneOriginalProperties () {
        cardBoneOriginalRotation = cardBone.getRotation();
        cardBoneOriginalPosition.x = cardBone.getX();
        cardBoneOriginalPosition.y = cardBone.getY();
        cardBoneOriginalScale.x = cardBone.getScaleX();
        cardBoneOriginalScale.y = cardBone.getScaleY();
    }

    /**
     * Applies immediately and drops any pair queued by advance, so a later skin-swap does not
     * overwrite these bundles.
     */
    public void setBundles (Bundle current, Bundle nextCard) {
        applyBundles(current, nextCard);
        clearPendingBundles();
    }

    private void queueBundlesForSkinSwap (Bundle current, Bundle nextCard) {
        pendingCurrentCardBundle = current;
        pendingNextCardBundle = nextCard;
        pendingBundleSwap = true;
    }

    private void applyPendingBundlesIfAny () {
        if (!pendingBundleSwap) return;
        applyBundles(pendingCurrentCardBundle, pendingNextCardBundle);
        clearPendingBundles();
        // The sound is picked from the newly applied current bundle; a null bundle plays nothing.
        playAppearSound(currentCardBundle);
        frontPetCard.playRevealByRarityAnimation();
    }

    private void applyBundles (Bundle current, Bundle nextCard) {
        this.currentCardBundle = current;
        this.nextCardBundle = nextCard;
        frontPetCard.setBundle(current);
        backPetCard.setBundle(nextCard);
    }

    private void clearPendingBundles () {
        pendingCurrentCardBundle = null;
        pendingNextCardBundle = null;
        pendingBundleSwap = false;
    }

    public boolean hasCurrentBundle () {
        return currentCardBundle != null;
    }

    public boolean hasNextBundle () {
        return nextCardBundle != null;
    }

    public void setCardOffset (float x, float y) {
        cardBonePositionOffset.set(x, y);
    }

    public void enableDrag () {
        setTouchable(Touchable.enabled);
    }

    public void disableDrag () {
        setTouchable(Touchable.disabled);
    }

    private void blockTransform () {
        this.blockTransform = true;
    }

    private void enableTransform () {
        this.blockTransform = false;
    }

    @Override
    public void act (float delta) {
        super.act(delta);

        if (!blockTransform) {
            applyCardTransform();
        }

        frontPetCard.act(delta);
        backPetCard.act(delta);
        EngineGlobal.isDebugMode();
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        // Both cards are rendered to regions before super.draw, so the skeleton draws this frame's
        // card content rather than last frame's.
        TextureRegion frontTr = frontCardRegionRenderer.render(batch, frontPetCard, CARD_BUFFER_WIDTH, CARD_BUFFER_HEIGHT);
        TextureRegion backTr = backCardRegionRenderer.render(batch, backPetCard, CARD_BUFFER_WIDTH, CARD_BUFFER_HEIGHT);
        frontCardAttachment.setRegion(frontTr);
        backCardAttachment.setRegion(backTr);
        super.draw(batch, parentAlpha);
    }

    /**
     * updateOffset recomputes the attachment's corner offsets from the width and height just set;
     * skipping it would leave the quad sized from earlier values.
     */
    private void initSlotAttachments () {
        final String frontCardSlotAttachmentName = "front-card-buffer";
        this.frontCardAttachment = new RegionAttachment(frontCardSlotAttachmentName);
        this.frontCardAttachment.setWidth(CARD_WIDTH);
        this.frontCardAttachment.setHeight(CARD_HEIGHT);
        this.frontCardAttachment.updateOffset();
        this.frontCardSlot.setAttachment(frontCardAttachment);

        final String backCardSlotAttachmentName = "back-card-buffer";
        this.backCardAttachment = new RegionAttachment(backCardSlotAttachmentName);
        this.backCardAttachment.setWidth(CARD_WIDTH);
        this.backCardAttachment.setHeight(CARD_HEIGHT);
        this.backCardAttachment.updateOffset();
        this.backCardSlot.setAttachment(backCardAttachment);
    }


    /**
     * Example: captured x 10 with offset 30 gives x 40; captured scale 1 with multiplier 0.9 gives
     * 0.9; captured rotation 5 with extra -50 gives -45.
     */
    private void applyCardTransform () {
        if (cardBone == null) {
            return;
        }
        cardBone.setX(cardBoneOriginalPosition.x + cardBonePositionOffset.x);
        cardBone.setY(cardBoneOriginalPosition.y + cardBonePositionOffset.y);
        cardBone.setScaleX(cardBoneOriginalScale.x * cardBoneScaleMultiplier);
        cardBone.setScaleY(cardBoneOriginalScale.y * cardBoneScaleMultiplier);
        cardBone.setRotation(cardBoneOriginalRotation + cardBoneRotation);
    }

    /**
     * Bundles are queued before the animation starts, so "skin-swap" always finds them.
     * startRevealWait also drops callbacks left from an earlier reveal.
     */
    public void advance (Bundle currentBundle, Bundle nextBundle) {

        logDebug("advancing");
        disableDrag();
        queueBundlesForSkinSwap(currentBundle, nextBundle);
        startRevealWait();
        spine.playAnimation("reveal", false);
    }

    private static void playAppearSound (Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Uses the best card rarity in the bundle; unmapped rarities get the same id as COMMON.
        long eventId = RARITY_LONG_OBJECT_MAP.get(bundle.getBestCardRarity(), 2691460576L);
        AudioManager.controller().postGlobalEvent(eventId);
    }

    public void press () {
        // Also cancels any running card tweens and a scheduled reveal timeout.
        clearActions();
        spine.playAnimation("swipe-react", false);
    }

    public void revealPack () {
        logDebug("revealing pack");
        clearActions();
        resetBoneAdditionalProperties();
        disableDrag();
        // The transform stays blocked until the "entrance" completion recaptures the pose.
        blockTransform();
        clearRevealWait();
        spine.playAnimation("entrance", false);
    }

    public void playFinalReveal () {
        logDebug("playing final reveal");
        clearActions();
        resetBoneAdditionalProperties();
        // Both cards are given null bundles and any queued swap is dropped before the final reveal
        // plays.
        setBundles(null, null);
        disableDrag();
        blockTransform();
        clearRevealWait();
        spine.playAnimation("reveal-final", false);
    }

    public void setSpineTimeScale (float timeScale) {
        spine.getState().setTimeScale(timeScale);
        spineTimeScale = timeScale;
    }

    /**
     * Runs at once when no reveal is waiting. Otherwise callbacks are chained in order:
     * registering A then B runs A then B. Only the first registration schedules the 0.5 s
     * fallback.
     */
    public void runAfterReveal (Runnable callback) {
        if (callback == null) return;

        if (!revealInProgress) {
            callback.run();
            return;
        }

        if (revealCompleteCallback == null) {
            revealCompleteCallback = callback;
        } else {
            Runnable previous = revealCompleteCallback;
            revealCompleteCallback = () -> {
                previous.run();
                callback.run();
            };

        }
        scheduleRevealTimeout();
    }

    public void animateCardExit (boolean right, Runnable onComplete) {
        // Falls back to 1440 wide when the pack is not on a stage. Example: offset x 0, stage
        // 1440, right swipe gives targetX 1728 and extra rotation -50; a left swipe gives -1728
        // and +50.
        float stageWidth = getStage() != null ? getStage().getWidth() : 1440f;
        float targetX = cardBonePositionOffset.x + (stageWidth * 1.2f) * (right ? 1f : -1f);
        float targetY = cardBonePositionOffset.y + getHeight() * 0.25f;
        float targetRotation = cardBoneRotation + (right ? -50f : 50f);
        logDebug("starting animation card exit");
        clearActions();
        AudioManager.controller().postGlobalEvent(968511539L);
        // Scale settles back to 1 in 0.12 s while the move and rotation run for 0.24 s; onComplete
        // runs only after all three finish. clearActions above cancels earlier tweens and a
        // pending reveal timeout.
        addAction(Actions.sequence(Actions.parallel(cardScaleTo(1f, 0.12f, Interpolation.sineOut),
                cardMoveTo(targetX, targetY, 0.24f, Interpolation.pow2In),
                cardRotateTo(targetRotation, 0.24f, Interpolation.pow2In)), Actions.run(onComplete),
                Actions.run(() -> logDebug("complete animation card exit"))));
    }

    /**
     * Start values are read when the action object is created, not when it first updates; the
     * tween runs from where the offset was at that moment.
     */
    public Action cardMoveTo (float x, float y, float duration, Interpolation interpolation) {
        return new TemporalAction(duration, interpolation) {
            private final float startX = cardBonePositionOffset.x;
            private final float startY = cardBonePositionOffset.y;

            @Override
            protected void update (float percent) {
                // Example: start 0, target 1728 and interpolated percent 0.5 give an offset of
                // 864.
                float nextX = MathUtils.lerp(startX, x, percent);
                float nextY = MathUtils.lerp(startY, y, percent);
                setCardOffset(nextX, nextY);

            }
        };
    }

    public Action cardRotateTo (float rotation, float duration, Interpolation interpolation) {
        return new TemporalAction(duration, interpolation) {
            private final float startRotation = cardBoneRotation;

            @Override
            protected void update (float percent) {
                setCardBoneRotation(MathUtils.lerp(startRotation, rotation, percent));
            }
        };
    }

    public Action cardScaleTo (float scale, float duration, Interpolation interpolation) {
        return new TemporalAction(duration, interpolation) {
            private final float startScale = cardBoneScaleMultiplier;

            @Override
            protected void update (float percent) {
                setCardBoneScaleMultiplier(MathUtils.lerp(startScale, scale, percent));
            }
        };
    }

    /**
     * Returns the pack to a blank, non-interactive state: no bundles, no reveal wait, default time
     * scale. It does not change the transform block or the animation that is playing.
     */
    public void resetView () {
        clearActions();
        resetBoneAdditionalProperties();
        setBundles(null, null);
        disableDrag();
        clearRevealWait();
        setSpineTimeScale(DEFAULT_SPINE_TIME_SCALE);
    }

    private void startRevealWait () {
        revealInProgress = true;
        revealCompleteCallback = null;
        revealTimeoutScheduled = false;
    }

    private void clearRevealWait () {
        revealInProgress = false;
        revealCompleteCallback = null;
        revealTimeoutScheduled = false;
    }

    /**
     * After 0.5 s the wait is forced to end even if no animation event finishes it; clearActions
     * called elsewhere removes this delayed action.
     */
    private void scheduleRevealTimeout () {
        if (revealTimeoutScheduled) {
            return;
        }
        revealTimeoutScheduled = true;
        addAction(Actions.sequence(Actions.delay(REVEAL_WAIT_TIMEOUT), Actions.run(this::completeRevealIfNeeded)));
    }

    private void completeRevealIfNeeded () {
        // Returns early only when nothing is waiting. Clearing revealInProgress first means a
        // callback that calls runAfterReveal runs its new callback at once.
        if (!revealInProgress && revealCompleteCallback == null) {
            return;
        }
        revealInProgress = false;
        revealTimeoutScheduled = false;
        // Queued bundles are applied before the callback runs, so callbacks see the new current
        // and next bundles.
        applyPendingBundlesIfAny();
        Runnable callback = revealCompleteCallback;
        if (callback != null) {
            revealCompleteCallback = null;
            callback.run();
        }
    }


    private void resetBoneAdditionalProperties () {
        logDebug("resetting bone additional properties");
        // Stops tweens that would otherwise keep writing offset, rotation or scale after the
        // reset.
        clearActions();
        setCardOffset(0, 0);
        setCardBoneRotation(0);
        setCardBoneScaleMultiplier(1);
    }

    private void logCardProperties() {

    }

    private static void logDebug(String message) {

    }
}
