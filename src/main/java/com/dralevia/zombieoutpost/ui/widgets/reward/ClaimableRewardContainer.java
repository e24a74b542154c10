/*
 * A pooled reward tile that holds an ARewardWidget and switches overlay views by claim state. It
 * shows a notification badge when claimable, a dimmed layer with a checkmark when claimed, and an
 * empty table while in progress. Clicks go to this container: in the claimable state they call
 * claim, which bounces the reward, moves to the claimed state and runs onClaim, and in other
 * states they are forwarded to the reward widget's own onClick. The claimable state also adds a
 * wiggle that is deferred by a frame and tracked in animatedActors, so the next view switch stops
 * it and resets scale and alpha.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class ClaimableRewardContainer extends AClaimableContainer {
    static {
        Pooling.WIDGET_POOL.addPool(ClaimableRewardContainer::new, ClaimableRewardContainer.class);
    }
    private static final String REWARD_VIEW_COLOR = "#00000055";

    public Runnable onClaim;
    private ARewardWidget<?> rewardWidget;
    /**
     * Actors with running wiggle actions, which clearAnimatedActors stops and forgets whenever
     * views are switched.
     */
    private final ObjectSet<Actor> animatedActors = new ObjectSet<>();
    private Image claimedViewCheckmark;
    private boolean showClaimedCheckmark = true;

    /**
     * Field initializers run before the constructor body, so rewardContainer already exists when
     * the constructor adds it and when the views are built.
     */
    protected final Container<ARewardWidget<?>> rewardContainer = createRewardContainer();

    public ClaimableRewardContainer() {
        add(rewardContainer).grow();

        // initStates also enters the progress state, so currentState is never null by the time the
        // click handler switches on it.
        initStates();
        addStateViews();

        // assigning our own actions
        setTouchable(Touchable.enabled);
        setOnClick(() -> {
            switch (currentState) {
                case CLAIMABLE -> {
                    claim();
                }
                case LOCKED, PROGRESS, CLAIMED -> {
                    // reward widget has custom onClick action
                    ARewardWidget<?> rewardWidget = rewardContainer.getActor();
                    // With no reward widget, or no onClick set on it, the click does nothing.
                    if (rewardWidget == null) return;

                    Runnable onClick = rewardWidget.getOnClick();
                    if (onClick == null) return;
                    onClick.run();
                }
            }
        });
    }

    public Runnable getOnClaim() {
        return onClaim;
    }

    public void setOnClaim(Runnable onClaim) {
        this.onClaim = onClaim;
    }

    public ARewardWidget<?> getRewardWidget() {
        return rewardWidget;
    }

    @Override
    protected void initStates() {
        super.initStates();

        // Entering the state must come after super.initStates: it reaches clearAnimatedActors
        // through disableAllViews, which needs the claimedViewCheckmark that initClaimedView
        // creates.
        setProgressState(); // by default its progress
    }

    @Override
    public Actor initClaimedView() {
        claimedViewCheckmark = new Image(Resources.getDrawable("ui-juicy-checkmark"), Scaling.fit);
        // Honours the showClaimedCheckmark flag as it stands when the view is built.
        claimedViewCheckmark.setVisible(showClaimedCheckmark);
        Table table = new Table();
        table.setFillParent(true);
        table.setBackground(Resources.getDrawable("ui-rarity-background-white-layer", Color.valueOf(REWARD_VIEW_COLOR)));
        // The checkmark takes 53% of the overlay's width and height, so a 200 by 200 tile gets a
        // 106 by 106 checkmark.
        table.add(claimedViewCheckmark).size(Value.percentWidth(0.53f, table), Value.percentHeight(0.53f, table));
        // The overlay takes hits itself rather than letting them reach the reward beneath it.
        table.setTouchable(Touchable.enabled);
        // Each factory attaches its own view, and addStateViews adds it again, which in scene2d
        // moves it to the end of the child list.
        addActor(table);
        return table;
    }

    @Override
    public Actor initClaimableView() {
        NotificationWidget notificationWidget = new NotificationWidget();

        Table table = new PressableTable();
        table.setFillParent(true);
        // The badge sits in the top-right corner, inset 50 from the top and right edges.
        table.add(notificationWidget).expand().top().right().padTop(50).padRight(50);
        addActor(table);
        return table;
    }

    @Override
    public Actor initProgressView() {
        // The progress view is an empty table, so in that state only the reward itself is visible.
        Table table = new Table();
        addActor(table);
        return table;
    }

    @Override
    public void disableAllViews() {
        super.disableAllViews();
        // Besides hiding views, every state switch stops tracked wiggles and restores the default
        // scale and alpha.
        clearAnimatedActors();
    }

    @Override
    public void setClaimableState() {
        // super clears earlier animations through disableAllViews before the new wiggle is
        // scheduled.
        super.setClaimableState();
        // the wiggle is deferred to the next frame
        Gdx.app.postRunnable(() -> {
            // The state may have changed before the next frame runs, and in that case no wiggle is
            // started.
            if (currentState != IClaimableContainer.State.CLAIMABLE) return;
            MiscUtils.wiggleRotateActor(rewardContainer, 4f, 0.25f, 0.7f, 3, Interpolation.sine);
            animatedActors.add(rewardContainer);
        });
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // A size change while claimable re-enters the claimable state, replacing the running
        // wiggle with a fresh one.
        if (currentState == State.CLAIMABLE) {
            setClaimableState();
        }
    }

    @Override
    public void claim() {
        // Both bounces start before setClaimedState, and onClaim runs last, after the claimed view
        // is shown.
        MiscUtils.boinkActor(rewardContainer, 0.2f, 0f);
        if (showClaimedCheckmark) {
            MiscUtils.boinkActor(claimedViewCheckmark, 1.2f, 0, 0.1f, false);
        }
        setClaimedState();

        if (onClaim != null) {
            onClaim.run();
        }
    }

    private void clearAnimatedActors() {
        rewardContainer.setScale(1f);
        rewardContainer.getColor().a = 1f;
        rewardContainer.setTransform(false);

        claimedViewCheckmark.setScale(1f);
        claimedViewCheckmark.getColor().a = 1f;

        for (Actor animatedActor : animatedActors) {
            animatedActor.clearActions();
        }
        animatedActors.clear();
    }

    private Container<ARewardWidget<?>> createRewardContainer() {
        final Container<ARewardWidget<?>> rewardContainer = new Container<>();
        rewardContainer.fill();

        return rewardContainer;
    }

    public void setReward(ARewardPayload payload) {
        setReward(payload, true);
    }

    public void setReward(ARewardPayload payload, boolean drawSpecial) {
        ARewardWidget<?> oldWidget = rewardContainer.getActor();
        // The previous widget is made touchable again before going back to the pool, undoing the
        // disable applied below before its next use.
        if (oldWidget != null) {
            oldWidget.setTouchable(Touchable.enabled);
            Pooling.WIDGET_POOL.free(oldWidget); // free the old one
        }

        // The payload gets this container as its source before the widget is created from it.
        payload.setSourceActor(this); // parent should be set
        rewardWidget = ARewardWidget.obtain(payload);
        // Touch is disabled on the widget so presses land on this container, whose click handler
        // decides what happens.
        rewardWidget.setTouchable(Touchable.disabled); // the parent receives the touch events
        rewardWidget.setDrawSpecial(drawSpecial);
        rewardContainer.setActor(rewardWidget);
    }

    /**
     * Requires setReward to have been called first, since rewardWidget is null until then.
     */
    public void setOverrideCount(int count) {
        rewardWidget.setCount(count);
    }

    public void setShowClaimedCheckmark(boolean showClaimedCheckmark) {
        // The flag also decides whether claim bounces the checkmark.
        this.showClaimedCheckmark = showClaimedCheckmark;
        if (claimedViewCheckmark != null) {
            claimedViewCheckmark.setVisible(showClaimedCheckmark);
        }
    }
}
