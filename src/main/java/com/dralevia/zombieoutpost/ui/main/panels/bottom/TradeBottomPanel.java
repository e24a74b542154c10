/*
 * Builds the trade screen's bottom bar, where each button sits in its own filling Container so a
 * slot can be swapped for a pooled empty placeholder and back. Every slot change and clan
 * visibility change ends in updateVisibility, which targets a Y of 0 while at least one button is
 * still in its slot and minus the preferred height once none are. Each frame act writes
 * currentYPosition into the actor's Y, and setBounds discards the y it is given, so layout never
 * moves the bar vertically. animateAppear eases the bar from its Y at call time to 0 over 0.4
 * seconds and runs the caller's callback on arrival.
 */
package com.dralevia.zombieoutpost.ui.main.panels.bottom;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.logic.notification.providers.BaseShopNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.TradeHomeBaseNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.boost.BoostNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.ProfitModesNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.ABoostButton;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelEmptySlot;
import com.dralevia.zombieoutpost.ui.buttons.JuicyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.ProfitModesPage;
import lombok.Getter;

public class TradeBottomPanel extends ABottomPanel {

    /**
     * Seconds elapsed in the current animation; clamped to animationDuration and reset to 0 when
     * an animation finishes, so the next animateAppear starts from the beginning.
     */
    private float animationTimer = 0f;
    private final float animationDuration = .4f;

    @Getter
    private Container<Actor> homeBaseButtonContainer;
    @Getter
    private Container<Actor> gearsButtonContainer;
    @Getter
    private Container<Actor> boostButtonContainer;
    @Getter
    private Container<Actor> clanButtonContainer;
    @Getter
    private Container<Actor> shopButtonContainer;

    /**
     * startYPosition and targetYPosition are the ends of the interpolation; currentYPosition is
     * the value written into the actor's Y every frame and the only y that setBounds accepts.
     */
    private float startYPosition;
    private float currentYPosition;
    private float targetYPosition;

    /**
     * True from animateAppear until the target is reached; while set, setStateActive and
     * setStateHidden move only the target and leave currentYPosition to the interpolation.
     */
    private boolean animating;

    /**
     * Callback from animateAppear, run once on arrival and then cleared so it cannot fire twice.
     */
    private Runnable onTargetYReached;
    /**
     * When false, rebuildButtonsLayout leaves the clan slot out of the row.
     */
    private boolean clanButtonVisible = true;
    @Getter
    private final JuicyIconButton homeBaseButton;
    @Getter
    private final BottomPanelButton profitModesPageButton;
    @Getter
    private final ABoostButton.MainBoostButton boostButton;
    @Getter
    private final BottomPanelButton clanButton;
    @Getter
    private final BottomPanelButton shopButton;
    /**
     * The one Table holding the button row; it is rebuilt in place rather than replaced, so
     * buttonsContainer keeps showing the same instance.
     */
    private final Table initialButtonsLayout;

    private Container<Actor> buttonsContainer;

    public TradeBottomPanel() {
        homeBaseButton = new JuicyIconButton(OffsetButton.Style.YELLOW_JUICY_55_30, "main-screen-home");
        homeBaseButton.setOnClick(GameLogic::travelToHomeWorld);
        homeBaseButton.getIconCell().pad(16f);

        profitModesPageButton = new BottomPanelButton("ui-feature-unlock-prfit-mode", () -> {
            PageManager.show(ProfitModesPage.class, true);
        });

        boostButton = new ABoostButton.MainBoostButton();
        clanButton = new BottomPanelButton("ui-feature-unlock-clans", ClansManager::onClanButtonClick);
        shopButton = new BottomPanelButton("ui-main-screen-shop", () -> BaseShopPage.showAndNavigateToTab(ShopManager.ShopTab.TRADE));

        // Registering buttons with their notification providers
        NotificationsManager.registerButton(ProfitModesNotificationProvider.class, profitModesPageButton);
        NotificationsManager.registerButton(BoostNotificationProvider.class, boostButton);
        NotificationsManager.registerButton(BaseShopNotificationProvider.class, shopButton);
        NotificationsManager.registerButton(TradeHomeBaseNotificationProvider.class, homeBaseButton);

        // setInitialButtonsLayout relies on constructContent having already created
        // buttonsContainer and on the slot containers built by constructInitialButtonsLayout.
        initialButtonsLayout = constructInitialButtonsLayout();
        setInitialButtonsLayout();
        addBottomBackgroundExtension();
    }

    @Override
    protected void constructContent(Table contentTable) {
        buttonsContainer = new Container<>();
        buttonsContainer.setFillParent(true);
        buttonsContainer.fill();
        contentTable.add(buttonsContainer).grow();
    }

    @Override
    public float getPrefHeight() {
        // setStateHidden uses the negated value, so a hidden bar sits entirely below y = 0.
        return 340f + bottomSafeInset;
    }

    /**
     * Repeats the panel background in a 200-unit strip placed under the panel's bottom edge, so
     * the area below stays covered whenever the bar sits above y = 0, as during swingOut's
     * overshoot.
     */
    private void addBottomBackgroundExtension () {
        Image bottomBackgroundExtension = new Image(getBackground());
        Table t = new Table();
        t.setFillParent(true);
        t.bottom();
        t.add(bottomBackgroundExtension)
                .growX()
                .height(200f);
        t.setY(-200f);
        this.addActor(t);
    }

    /**
     * Wrapping each button in a filling Container lets a slot keep its table cell while its actor
     * is swapped for a placeholder; the containers assigned here are what the slot setters and
     * rebuildButtonsLayout work on.
     */
    private Table constructInitialButtonsLayout() {
        homeBaseButtonContainer = new Container<>(homeBaseButton);
        gearsButtonContainer = new Container<>(profitModesPageButton);
        boostButtonContainer = new Container<>(boostButton);
        clanButtonContainer = new Container<>(clanButton);
        shopButtonContainer = new Container<>(shopButton);

        homeBaseButtonContainer.fill();
        gearsButtonContainer.fill();
        boostButtonContainer.fill();
        clanButtonContainer.fill();
        shopButtonContainer.fill();

        Table table = new Table();
        rebuildButtonsLayout(table);
        return table;
    }

    /**
     * Also resets the home base button's click action to travelling home, undoing any handler
     * installed through setOnBack.
     */
    public void setInitialButtonsLayout() {
        buttonsContainer.setActor(initialButtonsLayout);
        setOnBack(GameLogic::travelToHomeWorld);
    }

    public void setOnBack(Runnable onBack) {
        this.homeBaseButton.setOnClick(onBack);
    }

    public OffsetButton getBackButton() {
        return this.homeBaseButton;
    }

    public void setHomeBaseButtonSlotEmpty(boolean isEmpty) {
        setButtonSlotEmpty(isEmpty, homeBaseButtonContainer, homeBaseButton, false);
    }

    public void setBackButtonSlotEmpty(boolean isEmpty) {
        setHomeBaseButtonSlotEmpty(isEmpty);
    }

    public void setShopButtonSlotEmpty(boolean isEmpty) {
        setButtonSlotEmpty(isEmpty, shopButtonContainer, shopButton, false);
    }

    public void setGearButtonSlotEmpty(boolean isEmpty) {
        setButtonSlotEmpty(isEmpty, gearsButtonContainer, profitModesPageButton, false);
    }

    /**
     * The boost placeholder is the only one of these slots that shows its label.
     */
    public void setBoostButtonSlotEmpty(boolean isEmpty) {
        setButtonSlotEmpty(isEmpty, boostButtonContainer, boostButton, true);
    }

    public void setClanButtonSlotEmpty(boolean isEmpty) {
        setButtonSlotEmpty(isEmpty, clanButtonContainer, clanButton, false);
    }

    public void setClanButtonVisible(boolean visible) {
        // An unchanged value returns early, avoiding a needless clear and re-add of the row.
        if (clanButtonVisible == visible) return;
        clanButtonVisible = visible;
        rebuildButtonsLayout(initialButtonsLayout);
    }

    /**
     * Restoring frees the placeholder to the pool only when the slot actually holds one, so
     * restoring a slot that already shows its button does no pool work. Container.setActor takes
     * the previous actor out, so an emptied button's parent becomes null, which is exactly what
     * updateVisibility checks afterwards.
     */
    private void setButtonSlotEmpty(boolean isEmpty, Container<Actor> container, Actor button, boolean shouldDisplayLabel) {
        if (isEmpty) {
            BottomPanelEmptySlot actor = Pooling.WIDGET_POOL.obtain(BottomPanelEmptySlot.class);
            actor.setLabelVisible(shouldDisplayLabel);
            container.setActor(actor);
        } else {
            Actor actor = container.getActor();
            if (actor instanceof BottomPanelEmptySlot) {
                Pooling.WIDGET_POOL.free((BottomPanelEmptySlot) actor);
            }

            container.setActor(button);
        }

        updateVisibility();
    }

    /**
     * The start is the actor's Y at call time rather than currentYPosition, which setStateHidden
     * may just have moved; the target is then set to 0 explicitly because setStateHidden left it
     * at the hidden value.
     */
    public void animateAppear(Runnable onEnd) {
        setStateHidden();

        this.onTargetYReached = onEnd;
        startYPosition = getY();
        targetYPosition = 0;

        animating = true;
    }

    private void setStateActive() {
        targetYPosition = 0;
        // With no animation running the bar jumps straight to the target on the next act.
        if (!animating) {
            this.currentYPosition = targetYPosition;
        }
    }

    private void setStateHidden() {
        targetYPosition = -getPrefHeight();
        if (!animating) {
            this.currentYPosition = targetYPosition;
        }
    }

    private void updateVisibility() {
        if (isButtonActive(homeBaseButton)
                || isButtonActive(profitModesPageButton)
                || isButtonActive(boostButton)
                || isButtonActive(clanButton)
                || isButtonActive(shopButton)) {
            setStateActive();
        } else {
            setStateHidden();
        }
    }

    /**
     * Any parent counts, the slot container included, so a button whose container has been dropped
     * from the row (clan hidden) is still counted as active.
     */
    private boolean isButtonActive(Actor button) {
        return button.getParent() != null;
    }

    private void rebuildButtonsLayout(Table table) {
        table.clearChildren();
        // Row width with all five slots is 4 × 191 + 416 + 4 × 37 spacing = 1328; with the clan
        // slot hidden it is 3 × 191 + 416 + 3 × 37 = 1100.
        table.top().padTop(38f).defaults().height(192f).space(37f);
        table.add(homeBaseButtonContainer).width(191f);
        table.add(gearsButtonContainer).width(191f);
        table.add(boostButtonContainer).width(416f);
        if (clanButtonVisible) table.add(clanButtonContainer).width(191f);
        table.add(shopButtonContainer).width(191f);
        // Clearing and re-adding cells changes preferred sizes, so the whole hierarchy is
        // invalidated to relayout the parents too.
        table.invalidateHierarchy();

        updateVisibility();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        handleTargetYChange(delta);
    }

    private void handleTargetYChange(float delta) {

        // Applied before the animating check, so the bar holds currentYPosition even when nothing
        // is animating.
        setY(currentYPosition);

        if (!animating) return;

        // A target already reached ends the animation at once without advancing the timer.
        if (currentYPosition == targetYPosition) {
            if (onTargetYReached != null) {
                onTargetYReached.run();
                onTargetYReached = null;
            }
            animating = false;
            return;
        }

        // Clamping makes the final step land exactly on animationDuration so the equality test
        // below fires; with delta 0.1 the progress runs about 0.25, 0.5, 0.75, then exactly 1.0 on
        // the fourth frame.
        animationTimer += delta;
        if (animationTimer > animationDuration) {
            animationTimer = animationDuration;
        }

        // swingOut overshoots before settling, so the bar briefly rises past its target.
        currentYPosition = Interpolation.swingOut.apply(startYPosition, targetYPosition, animationTimer / animationDuration);

        if (animationTimer == animationDuration) {
            animationTimer = 0;

            if (onTargetYReached != null) {
                onTargetYReached.run();
                onTargetYReached = null;
            }

            animating = false;
        }
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        // The y from layout is ignored so that handleTargetYChange alone decides the vertical
        // position.
        super.setBounds(x, currentYPosition, width, height);
    }
}
