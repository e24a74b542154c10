/*
 * Runs a card-swiping selection over a list of bundles: the player swipes or taps to pick or
 * discard each card in order until every card is handled, then the page closes and passes the
 * picked and full bundle lists to the drop screen. Drag input from CardDragListener and clicks
 * from ButtonsView both funnel into onPick and onDiscard, which guard on cardResolutionInProgress,
 * record the decision with PetsManager, animate the card out and only then advance
 * currentBundleIndex. setData must run before the page is used; it resets state, copies the
 * bundles and may restore saved progress. When picks run out with cards still left, an
 * auto-discard loop throws out the rest one by one at a faster spine time scale before completion.
 * Two swipe indicator handlers turn horizontal drag distance into gradient alpha and button scale.
 */
package com.dralevia.zombieoutpost.pets.ui.screens.tinder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.haptics.HapticsManager;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.pets.data.PetTinderSaveData;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.IAnimatable$_CC;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.screens.drop.PetsDropScreen;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PetsTinderPage extends APage implements IAnimatable {
    /**
     * Spine time scale applied to the pack only while auto-discarding; the prior value is saved in
     * autoDiscardPreviousSpineTimeScale and restored on exit.
     */
    private static final float AUTO_DISCARD_SPINE_TIME_SCALE = 1.5f;
    private static final float AUTO_DISCARD_START_DELAY = 0.027f;
    private static final float AUTO_DISCARD_REVEAL_DELAY = 0.027f;
    /**
     * Seconds between scheduling completion and actually closing the page, which leaves time for
     * the final reveal to be seen.
     */
    private static final float TINDER_COMPLETION_FINAL_DELAY = 0.6f;
    private PetPack petPack;
    private Table remainingCardsSegment;
    private ILabel remainingCardsLabel;
    private TinderScreenHandledCardsView handledCardsView;
    private ButtonsView buttonsView;
    private GradientSwipeIndicatorView gradientSwipeIndicatorView;
    private CardDragListener cardDragListener;
    private GradientSwipeIndicatorHandler gradientSwipeIndicatorHandler;
    private ButtonsSwipeIndicatorHandler buttonsSwipeIndicatorHandler;

    /**
     * Pooled copies owned by this page and returned to Pooling.DATA_POOL in resetVariables; their
     * order is the card order walked by currentBundleIndex.
     */
    private final Array<Bundle> bundles = new Array<>();
    /**
     * discardedBundles and pickedBundles hold references to entries of bundles, so the remaining
     * count is bundles.size minus both sizes.
     */
    private final Array<Bundle> discardedBundles = new Array<>();
    private final Array<Bundle> pickedBundles = new Array<>();

    /**
     * Decremented once per pick; rewindsLeft is only reloaded, restored and passed to PetsManager.
     */
    private int picksLeft;
    private int rewindsLeft;
    /**
     * True while a delayed completeTinderNow is pending; checked so completion is not scheduled
     * twice and so buttons stay disabled.
     */
    private boolean completionScheduled;

    /**
     * Index of the card on top of the pack; equals bundles.size once every card is handled.
     */
    private int currentBundleIndex;
    /**
     * Set from the moment a decision is committed until the next card has revealed; blocks
     * touchDown and both button handlers meanwhile.
     */
    private boolean cardResolutionInProgress;
    /**
     * Makes playFinalReveal run at most once per data set, since several paths call
     * playFinalRevealIfComplete.
     */
    private boolean finalRevealPlayed;
    private boolean autoDiscardInProgress;
    private float autoDiscardPreviousSpineTimeScale = 1f;
    private Table innerContent;

    /**
     * Builds the pack, the buttons and both swipe indicator handlers; the drag listener gets both
     * handlers, so every drag update drives the gradient and the button scaling together.
     */
    @Override
    protected void constructContent(Table root) {
        setBottomPanelEnabled(false);
        setTopPanelEnabled(false);

        petPack = new PetPack();

        gradientSwipeIndicatorView = new GradientSwipeIndicatorView();
        buttonsView = new ButtonsView(this::onDiscard, this::onPick, this::onRewind);
        handledCardsView = new TinderScreenHandledCardsView();

        cardDragListener = new CardDragListener();
        petPack.addListener(cardDragListener);
        gradientSwipeIndicatorHandler = new GradientSwipeIndicatorHandler(gradientSwipeIndicatorView);
        buttonsSwipeIndicatorHandler = new ButtonsSwipeIndicatorHandler(buttonsView);
        cardDragListener.attachSwipeIndicatorHandler(gradientSwipeIndicatorHandler);
        cardDragListener.attachSwipeIndicatorHandler(buttonsSwipeIndicatorHandler);

        ZombieHeadMovingBackground zombieHeadMovingBackground = new ZombieHeadMovingBackground();
        addActor(zombieHeadMovingBackground);

        root.addActor(gradientSwipeIndicatorView);
        // Each toBack only reorders within its own parent: the gradient goes behind root's other
        // children, the background behind the page's children.
        gradientSwipeIndicatorView.toBack();
        zombieHeadMovingBackground.toBack();

        innerContent = constructContent();
        root.add(innerContent).grow();
    }

    /**
     * Stacks handled cards, pack, counter and buttons vertically; the negative paddings make the
     * counter and the handled cards view overlap the pack.
     */
    protected Table constructContent() {

        // The label is created from the key and later filled by format with the remaining card
        // count.
        remainingCardsLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.CARDS_REMAINING_X.getKey());
        remainingCardsSegment = new Table();
        remainingCardsSegment.add(remainingCardsLabel);

        Table table = new Table();

        table.add(handledCardsView).growX().expandY().bottom().padBottom(-60);
        table.row();
        table.add(petPack).growX().height(1353);
        table.row();
        table.add(remainingCardsSegment).padTop(-100);
        table.row();
        table.add(buttonsView).height(500).growX().expandY().top();

        return table;
    }

    @Override
    public void show() {
        super.show();
        animate();
    }

    /**
     * The flag is set before the reveal check and clearActions drops any page action still queued,
     * such as an earlier completion or auto-discard step, so only this delayed completeTinderNow
     * remains.
     */
    private void scheduleCompleteTinder() {
        completionScheduled = true;
        playFinalRevealIfComplete();
        clearActions();
        addAction(Actions.sequence(
                Actions.delay(TINDER_COMPLETION_FINAL_DELAY),
                Actions.run(this::completeTinderNow)
        ));
    }

    /**
     * bundles still holds the pooled copies at this point; they go back to the pool only on the
     * next resetVariables.
     */
    private void completeTinderNow() {
        cardDragListener.reset();
        PageManager.close();
        completionScheduled = false;
        PetsManager.restoreDrawDialogIfNeeded();
        PetsManager.tinderComplete(pickedBundles, bundles);
        CustomScreenManager.get(PetsDropScreen.class).setData(pickedBundles, bundles);
        CustomScreenManager.show(PetsDropScreen.class);
    }

    /**
     * Example: 10 bundles with 2 picked and 3 discarded leaves 5.
     */
    private int getRemainingCardsCount() {
        return bundles.size - discardedBundles.size - pickedBundles.size;
    }

    /**
     * Pooled bundles are freed before the arrays are cleared; picked and discarded lists only
     * reference them, so they are just cleared. Pick and rewind budgets reload from PetsManager
     * and the buttons are re-enabled.
     */
    public void resetVariables() {
        cardDragListener.reset();
        petPack.resetView();
        for (Bundle bundle: bundles) {
            Pooling.DATA_POOL.free(bundle);
        }
        bundles.clear();
        discardedBundles.clear();
        handledCardsView.setEmpty();
        pickedBundles.clear();
        picksLeft = PetsManager.getMaxPicks();
        rewindsLeft = PetsManager.getMaxRewinds();
        completionScheduled = false;
        currentBundleIndex = 0;
        cardResolutionInProgress = false;
        finalRevealPlayed = false;
        autoDiscardInProgress = false;
        buttonsView.setButtonsEnabled(true);
    }

    /**
     * The pick is committed immediately (list, picksLeft, PetsManager record with the already
     * decremented picksLeft) while currentBundleIndex advances only in resolvePickAfterChoice once
     * the exit animation ends.
     */
    private void triggerPickResolution() {
        if (cardResolutionInProgress) return;

        cardDragListener.reset();
        if (!petPack.hasCurrentBundle()) return;

        cardResolutionInProgress = true;
        buttonsView.setButtonsEnabled(false);

        Bundle currentBundle = getCurrentBundle();
        int currentIndex = currentBundleIndex;
        pickedBundles.add(currentBundle);
        picksLeft--;
        buttonsView.animatePickButtonPress();
        boinkRemainingCardsTitle();
        PetsManager.recordTinderDecision(currentIndex, true, picksLeft, rewindsLeft);

        // Drag is disabled before the exit animation so a second gesture cannot grab the leaving
        // card.
        petPack.disableDrag();
        petPack.animateCardExit(true, this::resolvePickAfterChoice);
    }

    /**
     * Same flow as a pick but picksLeft is unchanged and the decision is recorded as false.
     */
    private void triggerDiscardResolution() {
        if (cardResolutionInProgress) return;

        cardDragListener.reset();
        if (!petPack.hasCurrentBundle()) return;

        cardResolutionInProgress = true;
        buttonsView.setButtonsEnabled(false);

        Bundle currentBundle = getCurrentBundle();
        int currentIndex = currentBundleIndex;
        discardedBundles.add(currentBundle);
        buttonsView.animateDiscardButtonPress();
        PetsManager.recordTinderDecision(currentIndex, false, picksLeft, rewindsLeft);

        petPack.disableDrag();
        petPack.animateCardExit(false, this::resolveDiscardAfterChoice);
    }

    /**
     * After the index moves on, both lookups return null only when no card is left, so the pack is
     * just disabled; otherwise it shows the new card and previews the following one. Example with
     * 5 bundles after index 3: current is index 4, next is null, and advance still runs.
     */
    private void resolvePickAfterChoice() {
        currentBundleIndex++;
        Bundle currentBundle = getCurrentBundle();
        Bundle nextBundle = getNextBundle();
        if (currentBundle == null && nextBundle == null) {
            petPack.disableDrag();
        } else {
            petPack.advance(currentBundle, nextBundle);
        }
        updateRemainingCardsVisuals();
        // Only the pick path refreshes the handled cards strip, as it shows pickedBundles.
        updatePickedCardsVisuals();
        playFinalRevealIfComplete();
        finishChoiceAfterReveal();
    }

    private void resolveDiscardAfterChoice() {
        currentBundleIndex++;
        Bundle currentBundle = getCurrentBundle();
        Bundle nextBundle = getNextBundle();
        if (currentBundle == null && nextBundle == null) {
            petPack.disableDrag();
        } else {
            petPack.advance(currentBundle, nextBundle);
        }
        updateRemainingCardsVisuals();
        playFinalRevealIfComplete();
        finishChoiceAfterReveal();
    }

    /**
     * Runs once the pack's reveal ends. If picks are gone and cards remain, control passes to
     * auto-discard with cardResolutionInProgress left set. Otherwise the flag clears, completion
     * is scheduled when picks are used up or the last card passed, and buttons stay disabled if
     * completion is pending.
     */
    private void finishChoiceAfterReveal() {
        petPack.runAfterReveal(() -> {
            if (!completionScheduled && shouldAutoDiscardRemaining()) {
                startAutoDiscardSequence();
                return;
            }

            cardResolutionInProgress = false;

            if (!completionScheduled && (picksLeft <= 0 || currentBundleIndex >= bundles.size)) {
                scheduleCompleteTinder();
            }
            buttonsView.setButtonsEnabled(!completionScheduled);
        });
    }

    /**
     * The origin is set to the bottom so the pulse from boinkActor is anchored at the segment's
     * bottom edge.
     */
    private void boinkRemainingCardsTitle() {
        remainingCardsSegment.setOrigin(Align.bottom);
        MiscUtils.boinkActor(remainingCardsSegment, 0.3f, 0.1f, 0.2f, false);
    }

    /**
     * Discarding is refused while picksLeft is at least the remaining count, so every leftover
     * pick can still be spent. Example: 2 picks with 2 cards left is refused; with 3 cards left
     * the discard goes ahead.
     */
    private void onDiscard() {
        if (cardResolutionInProgress) return;

        if (!petPack.hasCurrentBundle()) {
            onDiscardFailed();
            return;
        }

        if (picksLeft >= getRemainingCardsCount()) {
            onDiscardFailed();
            return;
        }

        triggerDiscardResolution();
    }

    /**
     * Refused when no picks remain or the pack has no card.
     */
    private void onPick() {
        if (cardResolutionInProgress) return;

        if (picksLeft <= 0 || !petPack.hasCurrentBundle()) {
            onPickFailed();
            return;
        }

        triggerPickResolution();
    }

    /**
     * Feedback for a refused discard: shakes the whole content, pulses the counter, fires a heavy
     * haptic and posts an audio event.
     */
    private void onDiscardFailed() {
        MiscUtils.shakeActor(innerContent, 3, 0, 0.2f, 4);
        boinkRemainingCardsTitle();
        vibrateOnShake();
        AudioManager.controller().postGlobalEvent(787735874L);
    }

    private void onPickFailed() {

    }

    private void onRewind() {

    }

    private void vibrateOnShake() {
        HapticsManager.heavy();
    }

    /**
     * Starts fresh with no saved progress.
     */
    public void setData(Array<Bundle> data) {
        setData(data, null);
    }

    /**
     * Each input bundle is copied into a pooled instance so the page owns its copies. If restored
     * progress already exhausted picks or passed the last card, either auto-discard the rest or
     * reveal and schedule completion; otherwise show the current and next cards.
     */
    public void setData(Array<Bundle> data, PetTinderSaveData saveData) {
        resetVariables();
        for (Bundle bundle: data) {
            Bundle copy = Pooling.DATA_POOL.obtain(Bundle.class);
            copy.setFrom(bundle);
            bundles.add(copy);
        }
        if (saveData != null) {
            applySavedProgress(saveData);
        }
        updateVisuals();
        if (picksLeft <= 0 || currentBundleIndex >= bundles.size) {
            if (shouldAutoDiscardRemaining()) {
                // The pack needs its cards before auto-discard starts, because autoDiscardNextCard
                // animates the current card out.
                petPack.setBundles(getCurrentBundle(), getNextBundle());
                updateVisuals();
                startAutoDiscardSequence();
            } else {
                // scheduleCompleteTinder calls this again; finalRevealPlayed turns the second call
                // into a no-op.
                playFinalRevealIfComplete();
                scheduleCompleteTinder();
            }
            return;
        }
        petPack.setBundles(getCurrentBundle(), getNextBundle());
        updateVisuals();
    }

    /**
     * Indices outside bundles are skipped by addSavedBundle. The current card becomes the first
     * index in neither list. Example: picked {0,1} and discarded {2} gives currentBundleIndex 3.
     */
    private void applySavedProgress(PetTinderSaveData saveData) {
        picksLeft = saveData.getPicksLeft();
        rewindsLeft = saveData.getRewindsLeft();

        IntArray pickedIndices = saveData.getPickedIndices();
        for (int i = 0; i < pickedIndices.size; i++) {
            addSavedBundle(pickedBundles, pickedIndices.get(i));
        }

        IntArray discardedIndices = saveData.getDiscardedIndices();
        for (int i = 0; i < discardedIndices.size; i++) {
            addSavedBundle(discardedBundles, discardedIndices.get(i));
        }

        int nextIndex = 0;
        while (nextIndex < bundles.size && (pickedIndices.contains(nextIndex) || discardedIndices.contains(nextIndex))) {
            nextIndex++;
        }
        currentBundleIndex = Math.min(nextIndex, bundles.size);
    }

    /**
     * Ignores out-of-range indices and, using an identity comparison, duplicates, so a repeated
     * saved index cannot count a card twice.
     */
    private void addSavedBundle(Array<Bundle> target, int index) {
        if (index < 0 || index >= bundles.size) return;
        Bundle bundle = bundles.get(index);
        if (!target.contains(bundle, true)) {
            target.add(bundle);
        }
    }
    

    public void updateVisuals() {
        updateRemainingCardsVisuals();
        updatePickedCardsVisuals();
    }

    /**
     * Feeds the remaining count into the label's format argument.
     */
    private void updateRemainingCardsVisuals() {
        int remainingCardsCount = this.getRemainingCardsCount();
        remainingCardsLabel.format(remainingCardsCount);
    }

    private void updatePickedCardsVisuals() {
        handledCardsView.setData(pickedBundles);
    }

    private boolean allChoicesResolved() {
        return getRemainingCardsCount() <= 0;
    }

    /**
     * Fires the pack's final reveal the first time no cards remain.
     */
    private void playFinalRevealIfComplete() {
        if (finalRevealPlayed) return;
        if (!allChoicesResolved()) return;

        finalRevealPlayed = true;
        petPack.playFinalReveal();
    }

    /**
     * True only when picks are exhausted but cards remain. Example: 0 picks left, 3 cards
     * remaining gives true; with 0 remaining it is false.
     */
    private boolean shouldAutoDiscardRemaining() {
        return picksLeft <= 0 && getRemainingCardsCount() > 0;
    }

    /**
     * The guard prevents a second loop; the first discard waits for the pack's reveal plus
     * AUTO_DISCARD_START_DELAY.
     */
    private void startAutoDiscardSequence() {
        if (autoDiscardInProgress) return;
        enterAutoDiscardMode();
        scheduleAutoDiscardAfterReveal(AUTO_DISCARD_START_DELAY);
    }

    /**
     * Queued as a page action, so clearActions in scheduleCompleteTinder or enterAutoDiscardMode
     * cancels a pending step.
     */
    private void scheduleAutoDiscard(float delayBetweenDiscards) {
        addAction(Actions.sequence(
                Actions.delay(delayBetweenDiscards),
                Actions.run(this::autoDiscardNextCard)
        ));
    }

    /**
     * Rechecks the mode because a queued step can run after the loop ended. Unlike a manual
     * discard it leaves the buttons untouched and plays no button animation.
     */
    private void autoDiscardNextCard() {
        if (!autoDiscardInProgress) return;

        if (!shouldAutoDiscardRemaining()) {
            finishAutoDiscardSequence();
            return;
        }

        Bundle currentBundle = getCurrentBundle();
        if (currentBundle == null) {
            finishAutoDiscardSequence();
            return;
        }

        int currentIndex = currentBundleIndex;
        discardedBundles.add(currentBundle);
        PetsManager.recordTinderDecision(currentIndex, false, picksLeft, rewindsLeft);

        petPack.disableDrag();
        petPack.animateCardExit(false, this::resolveAutoDiscardAfterChoice);
    }

    /**
     * Each auto exit animation ends here; the loop keeps scheduling the next discard until
     * shouldAutoDiscardRemaining turns false, then hands over to completion.
     */
    private void resolveAutoDiscardAfterChoice() {
        currentBundleIndex++;
        Bundle currentBundle = getCurrentBundle();
        Bundle nextBundle = getNextBundle();
        if (currentBundle == null && nextBundle == null) {
            petPack.disableDrag();
        } else {
            petPack.advance(currentBundle, nextBundle);
        }

        updateRemainingCardsVisuals();
        playFinalRevealIfComplete();

        if (!shouldAutoDiscardRemaining()) {
            finishAutoDiscardSequence();
            return;
        }
        scheduleAutoDiscardAfterReveal(AUTO_DISCARD_REVEAL_DELAY);
    }

    /**
     * The flag check inside the callback stops a reveal that ends after the loop finished from
     * queuing another discard.
     */
    private void scheduleAutoDiscardAfterReveal(float delayBetweenDiscards) {
        petPack.runAfterReveal(() -> {
            if (!autoDiscardInProgress) return;
            scheduleAutoDiscard(delayBetweenDiscards);
        });
    }

    /**
     * Completion is scheduled only if none is pending.
     */
    private void finishAutoDiscardSequence() {
        exitAutoDiscardMode();
        if (!completionScheduled) {
            scheduleCompleteTinder();
        }
    }

    /**
     * Clearing completionScheduled and the page actions cancels any pending completion, so
     * completion happens only after the loop. Setting cardResolutionInProgress blocks drags and
     * buttons throughout.
     */
    private void enterAutoDiscardMode() {
        autoDiscardInProgress = true;
        completionScheduled = false;
        cardResolutionInProgress = true;
        this.clearActions();

        cardDragListener.reset();
        buttonsView.setButtonsEnabled(false);
        petPack.disableDrag();

        autoDiscardPreviousSpineTimeScale = petPack.getSpineTimeScale();
        petPack.setSpineTimeScale(AUTO_DISCARD_SPINE_TIME_SCALE);
    }

    /**
     * Buttons stay disabled here because completion follows straight after.
     */
    private void exitAutoDiscardMode() {
        autoDiscardInProgress = false;
        cardResolutionInProgress = false;
        buttonsView.setButtonsEnabled(false);
        petPack.setSpineTimeScale(autoDiscardPreviousSpineTimeScale);
    }

    private Bundle getCurrentBundle() {
        return getBundle(currentBundleIndex);
    }

    private Bundle getNextBundle() {
        return getBundle(currentBundleIndex + 1);
    }

    /**
     * Returns null past the end; negative indices are not checked, and callers pass
     * currentBundleIndex or one more.
     */
    private Bundle getBundle(int index) {
        if (index >= bundles.size) return null;
        return bundles.get(index);
    }

    /**
     * Hides and disables the entrance views, reveals the pack, and runs the slide-ins on a later
     * frame through postRunnable.
     */
    @Override
    public void animate(float delay) {
        prepareEntranceViews();

        petPack.revealPack();

        Gdx.app.postRunnable(() -> runEntranceAnimations(delay));
    }

    @Override
    public void animate() {
        IAnimatable$_CC.$default$animate(this);
    }

    /**
     * Alpha is zeroed so each view fades in from invisible; buttons stay disabled until the
     * entrance finishes.
     */
    private void prepareEntranceViews() {
        buttonsView.setButtonsEnabled(false);
        buttonsView.getColor().a = 0f;
        remainingCardsSegment.getColor().a = 0f;
        handledCardsView.getColor().a = 0f;
    }

    private void runEntranceAnimations(float delay) {
        // Let layout settle once before animating to avoid first-frame jumps.
        layout();
        innerContent.validate();
        // Freeze Table layout updates while we animate children through actions.
        innerContent.setLayoutEnabled(false);

        final float duration = 0.3f;
        final float remainingCardsInDelay = 0.05f;
        final float handledCardsInDelay = 0.08f;
        // Example with delay 0: the counter starts at 1.6s, buttons at 1.65s, handled cards at
        // 1.68s, and layout is restored at 1.98s.
        float sequenceDelay = delay + 1.6f;

        slideActorInVertically(remainingCardsSegment, -320f, 28f, duration, sequenceDelay);
        slideActorInVertically(buttonsView, -380f, 34f, duration, sequenceDelay + remainingCardsInDelay);
        slideActorInVertically(handledCardsView, 340f, 28f, duration, sequenceDelay + handledCardsInDelay);

        // Re-enable Table layout after all in-actions complete and re-apply one final layout pass.
        innerContent.addAction(Actions.sequence(
            Actions.delay(sequenceDelay + handledCardsInDelay + duration),
            Actions.run(() -> {
                innerContent.setLayoutEnabled(true);
                innerContent.invalidateHierarchy();
                // Buttons are enabled only here, after every slide-in has finished.
                buttonsView.setButtonsEnabled(true);
            })
        ));

        AudioManager.controller().postGlobalEvent(411616336L);
    }

    /**
     * Moves the actor by offsetPixels from its laid-out spot, then slides it past the spot by
     * bounceUpPixels and settles back. Example: offset -320, bounce 28, duration 0.3 starts 320
     * below, rises to 28 above in 0.195s and drops back in 0.105s. Actor layout is off meanwhile.
     */
    private void slideActorInVertically(Table actor, float offsetPixels, float bounceUpPixels, float duration, float delay) {
        if(actor == null) {
            return;
        }

        actor.clearActions();
        float startX = actor.getX();
        float startY = actor.getY();
        actor.setY(offsetPixels + startY);
        actor.setLayoutEnabled(false);
        actor.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.parallel(
                        CustomActions.fadeIn(0.95f * duration, Interpolation.fade),
                        Actions.sequence(
                                Actions.moveTo(startX, startY + bounceUpPixels, duration * 0.65f, Interpolation.sineOut),
                                Actions.moveTo(startX, startY, duration * 0.35f, Interpolation.sineIn)
                        )
                ),
                Actions.run(() -> {
                    actor.setLayoutEnabled(true);
                    actor.invalidate();
                    // Transform is turned off again once the motion is over.
                    actor.setTransform(false);
                })
        ));
    }

    /**
     * Tracks one pointer at a time: touchDown records the start point and card offset,
     * touchDragged moves and tilts the card bone, and touchUp decides by horizontal stage distance
     * against MIN_SWIPE_DISTANCE.
     */
    private class CardDragListener extends InputListener {
        // Tuning notes:
        // Increase DRAG_LERP for tighter finger tracking, decrease for softer follow.
        public static final float DRAG_TRANSLATION_FACTOR = 1f;
        /**
         * At 1 the lerp returns the target, so the card follows the finger exactly.
         */
        public static final float DRAG_LERP = 1f;
        public static final float ROTATION_LERP = 0.25f;
        /**
         * Negative, so a drag to the right gives a negative tilt and a drag to the left a positive
         * one.
         */
        public static final float MAX_ROTATION_DEG = -20f;
        public static final float SNAP_DURATION = 0.12f;
        /**
         * Release distance past which a swipe counts; also the threshold given to the indicator
         * handlers.
         */
        public static final float MIN_SWIPE_DISTANCE = 300f;
        /**
         * The vertical offset is scaled by VERTICAL_DRAG_MULT and then kept within plus or minus
         * this value.
         */
        public static final float VERTICAL_DRAG_CLAMP = 80f;
        public static final float VERTICAL_DRAG_MULT = 0.15f;

        /**
         * -1 means no pointer owns the drag.
         */
        private int activePointer = -1;
        private float startStageX;
        private float startCardOffsetX;
        private float startCardOffsetY;
        private final Vector2 startParentCoords = new Vector2();
        private final Vector2 currentParentCoords = new Vector2();
        private final Array<SwipeIndicatorHandler> swipeIndicatorHandlers = new Array<>();

        public void attachSwipeIndicatorHandler(SwipeIndicatorHandler swipeIndicatorHandler) {
            swipeIndicatorHandlers.add(swipeIndicatorHandler);
        }

        /**
         * Rejects the touch while a card resolves, when the listener actor is not the pack, when
         * another pointer already drags, or when no card is left. Returning true makes scene2d
         * send this pointer's drag and up events here.
         */
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (cardResolutionInProgress) return false;
            if (!(event.getListenerActor() instanceof PetPack)) return false;
            if (activePointer != -1) return false;
            if (getCurrentBundle() == null) return false;

            AudioManager.controller().postGlobalEvent(2774027932L);
            activePointer = pointer;
            startStageX = event.getStageX();
            startCardOffsetX = petPack.getCardBonePositionOffset().x;
            startCardOffsetY = petPack.getCardBonePositionOffset().y;
            petPack.setCardBoneRotation(0f);
            startParentCoords.set(event.getStageX(), event.getStageY());
            Actor parent = petPack.getParent();
            if (parent != null) {
                parent.stageToLocalCoordinates(startParentCoords);
            }
            petPack.press();
            return true;
        }

        /**
         * Example: 200 right and 100 up in parent space from offset 0 gives x 200 and y 15 (within
         * 80). On a 1440-wide stage the drag is 200/720 of half width, about 0.278; the sine curve
         * makes about 0.179, so target tilt is about -3.6 degrees, and the 0.25 lerp from 0 sets
         * about -0.9.
         */
        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            if (pointer != activePointer) return;

            // Always map current input into the pet pack's parent space so translation and
            // rotation orientation stay stable across screen sizes and resolutions.
            currentParentCoords.set(event.getStageX(), event.getStageY());
            Actor parent = petPack.getParent();
            if (parent != null) {
                parent.stageToLocalCoordinates(currentParentCoords);
            }

            float horizontalDragDelta = (currentParentCoords.x - startParentCoords.x) * DRAG_TRANSLATION_FACTOR;
            float targetX = startCardOffsetX + horizontalDragDelta;
            float lerpedX = MathUtils.lerp(petPack.getCardBonePositionOffset().x, targetX, DRAG_LERP);
            float dragOffsetY = startCardOffsetY + ((currentParentCoords.y - startParentCoords.y) * VERTICAL_DRAG_MULT);
            float clampedY = MathUtils.clamp(dragOffsetY, -VERTICAL_DRAG_CLAMP, VERTICAL_DRAG_CLAMP);
            petPack.setCardOffset(lerpedX, clampedY);

            float dragX = lerpedX - startCardOffsetX;
            // Falls back to 1440 when the page is not on a stage.
            float worldWidth = getStage() != null ? getStage().getWidth() : 1440f;
            float horizontalHalfWorld = worldWidth * 0.5f;
            float normalizedDrag = 0f;
            if (horizontalHalfWorld > 0f) {
                normalizedDrag = MathUtils.clamp(dragX / horizontalHalfWorld, -1f, 1f);
            }
            float targetRotation = Math.signum(normalizedDrag) * Interpolation.sine.apply(Math.abs(normalizedDrag)) * MAX_ROTATION_DEG;
            float lerpedRotation = MathUtils.lerp(petPack.getCardBoneRotation(), targetRotation, ROTATION_LERP);
            petPack.setCardBoneRotation(lerpedRotation);
            // Handlers get the raw horizontal delta, not the lerped card position.
            for (SwipeIndicatorHandler swipeIndicatorHandler : swipeIndicatorHandlers) {
                swipeIndicatorHandler.update(horizontalDragDelta, MIN_SWIPE_DISTANCE);
            }
        }

        /**
         * A focus cancel sends the card home with no decision. Otherwise a release past 300 to the
         * right tries a pick, past 300 to the left a discard, and anything shorter or refused
         * snaps back.
         */
        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (pointer != activePointer) return;

            if (event.isTouchFocusCancel()) {
                animateCardHome();
                reset();
                return;
            }

            float stageDeltaX = event.getStageX() - startStageX;
            boolean swipeTriggered;
            if (stageDeltaX > MIN_SWIPE_DISTANCE) {
                swipeTriggered = attemptPick();
            } else if (stageDeltaX < -MIN_SWIPE_DISTANCE) {
                swipeTriggered = attemptDiscard();
            } else {
                swipeTriggered = false;
            }
            if (!swipeTriggered) {
                animateCardHome();
            }
            reset();
        }

        /**
         * Repeats onPick's checks so a refused swipe returns false and the card snaps home; on
         * success onPick starts the exit animation.
         */
        private boolean attemptPick() {
            if (cardResolutionInProgress || !petPack.hasCurrentBundle() || picksLeft <= 0) {
                onPickFailed();
                return false;
            }
            onPick();
            return true;
        }

        /**
         * Uses the same rule as onDiscard: refused while picksLeft is at least the remaining
         * count.
         */
        private boolean attemptDiscard() {
            if (cardResolutionInProgress || !petPack.hasCurrentBundle() || picksLeft >= getRemainingCardsCount()) {
                onDiscardFailed();
                return false;
            }
            onDiscard();
            return true;
        }

        /**
         * Clears the pack's actions first so an earlier action cannot fight the snap back to
         * offset, scale and rotation defaults.
         */
        private void animateCardHome() {
            petPack.clearActions();
            petPack.addAction(Actions.parallel(
                petPack.cardMoveTo(0f, 0f, SNAP_DURATION, Interpolation.sineOut),
                petPack.cardScaleTo(1f, SNAP_DURATION, Interpolation.sineOut),
                petPack.cardRotateTo(0f, SNAP_DURATION, Interpolation.sineOut)
            ));
            resetSwipeFeedback();
        }

        /**
         * Freeing activePointer lets the next touchDown start a new drag.
         */
        private void reset() {
            activePointer = -1;
            startStageX = 0f;
            startCardOffsetX = 0f;
            startCardOffsetY = 0f;
            resetSwipeFeedback();
        }

        private void resetSwipeFeedback() {
            for (SwipeIndicatorHandler swipeIndicatorHandler : swipeIndicatorHandlers) {
                swipeIndicatorHandler.reset();
            }
        }
    }

    /**
     * dragX is signed, positive toward pick and negative toward discard; the threshold is the
     * release distance that triggers a swipe.
     */
    public interface SwipeIndicatorHandler {
        void update(float dragX, float swipeDistanceThreshold);
        void reset();
    }

    /**
     * Below 60 pixels both gradients are transparent. Example with threshold 300: the range is
     * 240, so a drag of 180 gives progress 0.5 and alpha of base alpha times 0.4.
     */
    public static class GradientSwipeIndicatorHandler implements SwipeIndicatorHandler {
        private static final float SWIPE_FEEDBACK_ACTIVATION_DISTANCE = 60;
        private static final float MAX_SWIPE_GRADIENT_ALPHA = 0.8f;

        private final Color gradientColorTmp = new Color();
        private final GradientSwipeIndicatorView view;

        public GradientSwipeIndicatorHandler(GradientSwipeIndicatorView view) {
            this.view = view;
            // Reset in the constructor so both gradients start transparent.
            this.reset();
        }

        /**
         * The base color is reloaded each time, so alpha never compounds across updates.
         */
        private void applySwipeIntensity(PetTinderGradient gradient, float intensity) {
            if (gradient == null) return;
            float clampedIntensity = MathUtils.clamp(intensity, 0f, 1f);
            float alphaMultiplier = clampedIntensity * MAX_SWIPE_GRADIENT_ALPHA;
            gradientColorTmp.set(gradient.getBaseColor());
            gradientColorTmp.a *= alphaMultiplier;
            gradient.setColor(gradientColorTmp);
        }

        @Override
        public void update(float dragX, float swipeDistanceThreshold) {
            if (swipeDistanceThreshold <= 0f) {
                this.reset();
                return;
            }

            float absDragX = Math.abs(dragX);
            if (absDragX <= SWIPE_FEEDBACK_ACTIVATION_DISTANCE) {
                this.reset();
                return;
            }

            float swipeRange = swipeDistanceThreshold - SWIPE_FEEDBACK_ACTIVATION_DISTANCE;
            float activeProgress = swipeRange <= 0f ? 1f : MathUtils.clamp((absDragX - SWIPE_FEEDBACK_ACTIVATION_DISTANCE) / swipeRange, 0f, 1f);
            float pickIntensity = dragX > 0f ? activeProgress : 0f;
            float discardIntensity = dragX < 0f ? activeProgress : 0f;

            applySwipeIntensity(view.pickSwipeGradient, pickIntensity);
            applySwipeIntensity(view.discardSwipeGradient, discardIntensity);
        }

        @Override
        public void reset() {
            applySwipeIntensity(view.pickSwipeGradient, 0f);
            applySwipeIntensity(view.discardSwipeGradient, 0f);
        }
    }

    /**
     * Scales the button on the drag side by 1 plus progress times 0.2, so progress 0.5 gives 1.1,
     * and keeps the other at 1. Reset animates back over BUTTON_PRESS_DURATION instead of
     * snapping.
     */
    public static class ButtonsSwipeIndicatorHandler implements SwipeIndicatorHandler {
        private static final float SWIPE_FEEDBACK_ACTIVATION_DISTANCE = 60;
        private static final float BUTTON_SCALE_MAX = 1.2f;

        private final ButtonsView view;

        public ButtonsSwipeIndicatorHandler(ButtonsView view) {
            this.view = view;
        }

        private void animateScaleToOne(PressableTable button) {
            if (button == null) return;
            button.setTransform(true);
            button.addAction(Actions.sequence(
                Actions.scaleTo(1f, 1f, ButtonsView.BUTTON_PRESS_DURATION, Interpolation.sineOut),
                Actions.run(() -> button.setTransform(false))
            ));
        }

        @Override
        public void update(float dragX, float swipeDistanceThreshold) {
            if (swipeDistanceThreshold <= 0f) {
                this.reset();
                return;
            }

            float absDragX = Math.abs(dragX);
            if (absDragX <= SWIPE_FEEDBACK_ACTIVATION_DISTANCE) {
                this.reset();
                return;
            }

            float swipeRange = swipeDistanceThreshold - SWIPE_FEEDBACK_ACTIVATION_DISTANCE;
            float activeProgress = swipeRange <= 0f ? 1f : MathUtils.clamp((absDragX - SWIPE_FEEDBACK_ACTIVATION_DISTANCE) / swipeRange, 0f, 1f);
            float scale = 1f + activeProgress * (BUTTON_SCALE_MAX - 1f);

            // Transform must be on for the Table scale to be drawn.
            view.pickButton.setTransform(true);
            view.discardButton.setTransform(true);

            if (dragX > 0f) {
                view.pickButton.setScale(scale);
                view.discardButton.setScale(1f);
            } else if (dragX < 0f) {
                view.discardButton.setScale(scale);
                view.pickButton.setScale(1f);
            } else {
                this.reset();
            }
        }

        @Override
        public void reset() {
            this.animateScaleToOne(view.pickButton);
            this.animateScaleToOne(view.discardButton);
        }
    }

    public static class ButtonsView extends Table {
        private static final float BUTTON_PRESS_SCALE = 1.12f;
        private static final float BUTTON_PRESS_DURATION = 0.08f;
        private final PressableTable discardButton;
        private final PressableTable pickButton;

        public ButtonsView(Runnable onDiscardClick, Runnable onPickClick, Runnable onRewindClick) {
            // One background drawable is shared by both button containers.
            Drawable bg = Squircle.SQUIRCLE_90.getDrawable(Color.valueOf("#00000080"));

            // Left button (discard)
            discardButton = new PressableTable();
            discardButton.setBackground(Resources.getDrawable("ui-tinder-disard-button"));
            discardButton.setOnClick(onDiscardClick);
            discardButton.setOrigin(Align.center);
            Table leftContainer = new Table();
            leftContainer.setBackground(bg);
            leftContainer.add(discardButton).size(202).pad(15, 20, 15, 20);

            // Right button (pick)
            pickButton = new PressableTable();
            pickButton.setBackground(Resources.getDrawable("ui-tinder-confirm-button"));
            pickButton.setOnClick(onPickClick);
            pickButton.setOrigin(Align.center);
            Table rightContainer = new Table();
            rightContainer.setBackground(bg);
            rightContainer.add(pickButton).size(202).pad(15, 20, 15, 20);

            this.top();
            this.padLeft(145).padRight(145);
            this.add(leftContainer).expandX().left();
            this.add(rightContainer).expandX().right();
        }

        /**
         * Only the two buttons change touchability; the container itself is untouched.
         */
        public void setButtonsEnabled(boolean enabled) {
            Touchable touchable = enabled ? Touchable.enabled : Touchable.disabled;
            this.discardButton.setTouchable(touchable);
            this.pickButton.setTouchable(touchable);
        }

        private void animatePickButtonPress() {
            animateButtonPress(pickButton);
        }

        private void animateDiscardButtonPress() {
            animateButtonPress(discardButton);
        }

        /**
         * clearActions cancels any scale animation from the swipe handler; the button then grows
         * to 1.12 and shrinks back, each step taking 0.08s.
         */
        private void animateButtonPress(PressableTable button) {
            button.setTransform(true);
            button.clearActions();
            button.setScale(1f);
            button.addAction(Actions.sequence(
                Actions.scaleTo(BUTTON_PRESS_SCALE, BUTTON_PRESS_SCALE, BUTTON_PRESS_DURATION, Interpolation.sineOut),
                Actions.scaleTo(1f, 1f, BUTTON_PRESS_DURATION, Interpolation.sineIn),
                Actions.run(() -> button.setTransform(false))
            ));
        }
    }

    /**
     * Fills its parent with three cells: discard gradient on the left, an expanding empty cell,
     * and pick gradient on the right, all uniform at 285 by 1432.
     */
    public static class GradientSwipeIndicatorView extends Table {
        private static final Color PICK_GRADIENT_COLOR = Color.valueOf("#9ae568");
        private static final Color DISCARD_GRADIENT_COLOR = Color.valueOf("#d73232");
        private final PetTinderGradient discardSwipeGradient;
        private final PetTinderGradient pickSwipeGradient;

        public PetTinderGradient getPickSwipeGradient() {
            return pickSwipeGradient;
        }

        public PetTinderGradient getDiscardSwipeGradient() {
            return discardSwipeGradient;
        }

        public GradientSwipeIndicatorView() {
            discardSwipeGradient = new PetTinderGradient(8, DISCARD_GRADIENT_COLOR);
            pickSwipeGradient = new PetTinderGradient(16, PICK_GRADIENT_COLOR);
            this.setFillParent(true);
            this.defaults().size(285, 1432).uniform();
            this.add(discardSwipeGradient).expandX().left();
            this.add().expandX();
            this.add(pickSwipeGradient).expandX().right();
        }
    }
}
