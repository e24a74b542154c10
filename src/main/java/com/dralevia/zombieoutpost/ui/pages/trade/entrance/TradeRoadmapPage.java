/*
 * Builds and drives the trade roadmap screen: a header with the current location name, a location
 * section, two progression sections (level rewards and AFK rewards), three toasts and a bottom
 * panel with travel and complete buttons. Each show first runs setData, which reads the current
 * location and level from TradeLevelManager, resolves one of three view states and then toggles
 * sections, toasts and buttons for that state; animate runs once showing completes. setData relies
 * on the sections, toasts and panel created in constructContent and initBottomPanel. Level,
 * booster and live-fight events re-run setData, but only while the page is shown. A capture
 * listener closes the blocked rewards toast when a touch lands outside it and outside its anchor.
 */
package com.dralevia.zombieoutpost.ui.pages.trade.entrance;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.IRunningLabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.events.LevelUnlockedEvent;
import com.dralevia.zombieoutpost.events.LevelUpEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.HowToIncreaseProfitDialog;
import com.dralevia.zombieoutpost.ui.dialogs.TradeRoadmapAdventureRequirementDialog;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.TradeRoadmapBottomPanel;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections.TradeRoadmapLevelRewardsSection;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections.TradeRoadmapLocationSection;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections.afk.TradeRoadmapAfkRewardsSection;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections.requirement.TradeRoadmapBlockedRewardsToast;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections.requirement.TradeRoadmapCompletionRequirementsToast;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections.requirement.TradeRoadmapTravelRequirementsToast;

public class TradeRoadmapPage extends APage implements EventListener, IAnimatable {
    /**
     * Delay handed to MiscUtils.boinkActor when nudging the AFK claim button in
     * boinkClaimButtonIfClaimable.
     */
    private static final float CLAIM_BUTTON_BOINK_DELAY = 0.2f;
    /**
     * Bottom padding of the progression sections as a fraction of content height; with a content
     * height of 2000 this gives 460 normally and 160 when both sections are stacked.
     */
    private static final float DEFAULT_PROGRESSION_BOTTOM_PAD_PERCENT = 0.23f;
    private static final float STACKED_PROGRESSION_BOTTOM_PAD_PERCENT = 0.08f;
    /**
     * Minimum height of the AFK rewards section: 720 when it is shown alone, 620 when it sits
     * under the level rewards section.
     */
    private static final float AFK_MIN_HEIGHT_DEFAULT = 720f;
    private static final float AFK_MIN_HEIGHT_STACKED = 620f;

    /**
     * Page modes chosen by resolveViewState; each one maps to a set*View method that builds the
     * matching layout.
     */
    private enum ViewState {
        IN_PROGRESS,
        TRAVEL,
        TRAVEL_BLOCKED
    }

    private IRunningLabel locationNameLabel;

    private TradeRoadmapLocationSection locationSection;
    private TradeRoadmapLevelRewardsSection levelRewardsSection;
    private TradeRoadmapAfkRewardsSection afkRewardsSection;
    private Table progressionSectionsTable;
    private Cell<Table> progressionSectionsCell;
    private TradeRoadmapBottomPanel tradeRoadmapBottomPanel;


    private TradeRoadmapCompletionRequirementsToast completeRequirementToast;
    private TradeRoadmapTravelRequirementsToast travelRequirementToast;
    private TradeRoadmapBlockedRewardsToast blockedRewardsToast;
    private Table blockedRewardsToastLayer;

    /**
     * Only a starting value: setState overwrites it every time setData gets past its null-location
     * check.
     */
    private TradeRoadmapPage.ViewState currentViewState = TradeRoadmapPage.ViewState.TRAVEL_BLOCKED;

    public TradeRoadmapAfkRewardsSection getAfkRewardsSection() {
        return this.afkRewardsSection;
    }

    public TradeRoadmapCompletionRequirementsToast getCompleteRequirementToast() {
        return this.completeRequirementToast;
    }

    public TradeRoadmapPage() {
        API.get(EventModule.class).registerEventListener(this);

        this.addOnShowStart(this::setData);
        this.addOnShowComplete(this::animate);

        // hide the blocked rewards toast when touching anywhere outside of it and its anchor
        this.addCaptureListener(new InputListener() {
            // Every path returns false, so the touch is never claimed and still reaches whatever
            // actor lies beneath it.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!isBlockedRewardsToastVisible()) {
                    return false;
                }

                // The location section can still be null here, which gives a null anchor; hitActor
                // treats a null actor as not hit.
                Actor blockedActionAnchor = TradeRoadmapPage.this.locationSection == null ? null : TradeRoadmapPage.this.locationSection.getBlockedActionAnchor();

                // Touches on the toast or on its anchor leave it open; the anchor's own click
                // repositions and bumps it through showBlockedRewardsToast.
                if (!hitActor(blockedRewardsToast, x, y) && !hitActor(blockedActionAnchor, x, y)) {
                    hideBlockedRewardsToast();
                }

                return false;
            }
        });
    }

    @Override
    public void setOnBack(Runnable onBack) {
        super.setOnBack(onBack);

        if (tradeRoadmapBottomPanel != null) {
            tradeRoadmapBottomPanel.setOnBack(onBack == null ? PageManager::close : onBack);
        }
    }

    @Override
    protected void initBottomPanel() {
        tradeRoadmapBottomPanel = new TradeRoadmapBottomPanel();
        tradeRoadmapBottomPanel.setOnBack(onBack == null ? PageManager::close : onBack);
        tradeRoadmapBottomPanel.setOnDisabledCompleteClick(this::animateCompleteRequirementToast);
        tradeRoadmapBottomPanel.setOnDisabledTravelClick(this::handleBlockedTravelClick);
        bottomPanel = tradeRoadmapBottomPanel;
    }

    /**
     * Returns the bottom panel's travel button, so it fails with a NullPointerException if
     * initBottomPanel has not run yet.
     */
    public JuicyTextButton getStartButton() {
        return tradeRoadmapBottomPanel.getTravelButton();
    }

    public JuicyTextButton getCompleteButton() {
        return tradeRoadmapBottomPanel.getCompleteButton();
    }

    @Override
    protected void constructContent(Table contentTable) {
        TradeRoadmapBackground backgroundActor = new TradeRoadmapBackground();
        this.addActor(backgroundActor);
        // Pushes the background behind every actor already on the page.
        backgroundActor.toBack();
        locationNameLabel = Labels.makeRunning(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), "");
        Table headerTable = new Table();
        headerTable.setBackground(Resources.getDrawable("ui-header-panel"));
        headerTable.add(locationNameLabel).padLeft(50).padRight(50).padTop(20);

        Table headerLayoutTable = new Table();
        headerLayoutTable.setFillParent(true);
        headerLayoutTable.add(headerTable).width(603f).height(171f).expand().top()
                .padTop(Value.percentHeight(0.06f, headerLayoutTable));

        locationSection = new TradeRoadmapLocationSection();
        locationSection.setOnBlockedActionClick(this::showBlockedRewardsToast);
        Table locationLayoutTable = new Table();
        locationLayoutTable.setFillParent(true);
        locationLayoutTable.add(locationSection).expand().top()
                .padTop(Value.percentHeight(0.2f, locationLayoutTable));

        // The 360 bottom padding and the expanding empty cell keep the table's own cells off the
        // bottom area, where the bottom panel and the toasts sit.
        contentTable.padBottom(360f);
        contentTable.defaults().space(30f);
        contentTable.addActor(locationLayoutTable);
        contentTable.addActor(headerLayoutTable);

        contentTable.row();
        contentTable.add().expand();
        initCompleteRequirementToast();
        initBlockedRewardsToast();
        initProgressionSections();
        initTravelRequirementToast();
    }


    /**
     * The toast is positioned by hand with setX/setY instead of a table cell; childrenOnly stops
     * the full-screen layer from taking touches itself, while the toast inside it can still be
     * touched.
     */
    private void initBlockedRewardsToast() {
        blockedRewardsToast = new TradeRoadmapBlockedRewardsToast();
        blockedRewardsToast.setVisible(false);

        blockedRewardsToastLayer = new Table();
        blockedRewardsToastLayer.setFillParent(true);
        blockedRewardsToastLayer.setTouchable(Touchable.childrenOnly);
        blockedRewardsToastLayer.addActor(blockedRewardsToast);

        content.addActor(blockedRewardsToastLayer);
    }

    private void initTravelRequirementToast() {
        travelRequirementToast = new TradeRoadmapTravelRequirementsToast();
        travelRequirementToast.setOnRequirementClick(this::handleTravelRequirementClick);

        Table toastContainer = new Table();
        toastContainer.setFillParent(true);
        // Both requirement toasts share the same width and bottom offset (1120 wide, 109 up), so
        // they fill the same spot; the view state decides which one is visible.
        toastContainer.add(travelRequirementToast).width(1120f).expand().bottom().padBottom(109f);

        content.addActor(toastContainer);
    }

    private void initCompleteRequirementToast() {
        completeRequirementToast = new TradeRoadmapCompletionRequirementsToast();

        Table toastContainer = new Table();
        toastContainer.setFillParent(true);
        toastContainer.add(completeRequirementToast).width(1120f).expand().bottom().padBottom(109f);

        content.addActor(toastContainer);
    }

    private void initProgressionSections() {
        levelRewardsSection = new TradeRoadmapLevelRewardsSection();
        afkRewardsSection = new TradeRoadmapAfkRewardsSection();

        progressionSectionsTable = new Table();

        Table sectionsLayoutTable = new Table();
        sectionsLayoutTable.setFillParent(true);
        // The cell is kept so showProgressionSections can change its bottom padding later;
        // percentHeight is worked out from content's height at layout time, not here.
        progressionSectionsCell = sectionsLayoutTable.add(progressionSectionsTable)
                .width(1120f)
                .expand()
                .bottom()
                .padBottom(Value.percentHeight(DEFAULT_PROGRESSION_BOTTOM_PAD_PERCENT, content));
        content.addActor(sectionsLayoutTable);
    }

    private void hideEverything() {
        // Resets every optional element so each set*View method starts from a blank layout before
        // it turns on its own parts.
        hideBlockedRewardsToast();
        showProgressionSections(false, false);
        travelRequirementToast.setVisible(false);
        completeRequirementToast.setVisible(false);
    }

    private void showProgressionSections(boolean showLevelRewards, boolean showAfkRewards) {
        // Clears the rows and then adds them again. With both flags true, level rewards sit above
        // AFK rewards with a 22 gap, AFK gets a minimum height of 620 and the bottom pad is 8%.
        // With only AFK, the minimum height is 720 with no top gap and a 23% pad. With neither,
        // the table is left empty at a 23% pad.
        progressionSectionsTable.clearChildren();
        boolean stackedMode = showLevelRewards && showAfkRewards;
        // Null until initProgressionSections has run.
        if (progressionSectionsCell != null) {
            float percent = stackedMode ? STACKED_PROGRESSION_BOTTOM_PAD_PERCENT : DEFAULT_PROGRESSION_BOTTOM_PAD_PERCENT;
            progressionSectionsCell.padBottom(Value.percentHeight(percent, content));
        }
        if (showLevelRewards) {
            progressionSectionsTable.add(levelRewardsSection).growX();
        }
        if (showAfkRewards) {
            if (showLevelRewards) {
                progressionSectionsTable.row();
            }
            float minHeight = stackedMode ? AFK_MIN_HEIGHT_STACKED : AFK_MIN_HEIGHT_DEFAULT;
            progressionSectionsTable.add(afkRewardsSection).growX().minHeight(minHeight).padTop(showLevelRewards ? 22f : 0f);
        }
    }

    public void setData() {
        // With no current location, the method returns before touching anything, so whatever was
        // shown before stays on screen.
        LocationData locationData = TradeLevelManager.getCurrentLocation();
        if (locationData == null) {
            return;
        }
        locationNameLabel.setText(locationData.getTitle());


        int currentLevelIndex = TradeLevelManager.getCurrentGlobalLevelIndex();
        // The reward displays are filled before setState, and the blocked toast is closed so an
        // open one cannot hang over the old anchor position.
        levelRewardsSection.setRewards(currentLevelIndex);
        blockedRewardsToast.setRewards(TradeLevelManager.getCurrentLevelMetaDatum());
        hideBlockedRewardsToast();

        setState();
        // The AFK section is refreshed after setState has called setTravelAvailable on it, and the
        // location section after its view mode (current, next or blocked) has been chosen.
        refreshAfkRewardsSectionData();
        locationSection.setData();
    }

    private void setInProgressView() {
        // Shows level rewards alone with the completion toast; the complete button's state comes
        // from whether the current level can be completed.
        hideEverything();
        afkRewardsSection.setTravelAvailable(false);
        tradeRoadmapBottomPanel.showCompleteButton(TradeLevelManager.canCompleteCurrentLevel());
        completeRequirementToast.show();
        showProgressionSections(true, false);
        levelRewardsSection.setCurrentState();
        locationSection.setCurrentTradeView();
    }

    private void setTravelView() {
        // Shows both progression sections stacked, with level rewards in their upcoming state and
        // AFK rewards told that travel is available.
        hideEverything();
        afkRewardsSection.setTravelAvailable(true);
        showProgressionSections(true, true);
        levelRewardsSection.setUpcomingState();
        tradeRoadmapBottomPanel.showTravelButton(true);
        locationSection.setNextTradeView();
    }

    private void setTravelBlockedView() {
        // Shows only the AFK section, with the travel requirement toast and the location section's
        // blocked view; the travel button is set up with false here, unlike the travel view.
        hideEverything();
        afkRewardsSection.setTravelAvailable(false);
        tradeRoadmapBottomPanel.showTravelButton(false);
        travelRequirementToast.show();
        showProgressionSections(false, true);
        locationSection.setBlockedView();
    }

    private TradeRoadmapPage.ViewState resolveViewState() {
        // Having entered the level before wins over the travel checks. Otherwise both profit and
        // adventure level must be enough: for example, enough profit but too low an adventure
        // level gives TRAVEL_BLOCKED.
        if (TradeLevelManager.hasEnteredCurrentLevelBefore()) {
            return TradeRoadmapPage.ViewState.IN_PROGRESS;
        }
        if (TradeLevelManager.hasEnoughProfitForLevel() && TradeLevelManager.hasEnoughAdventureLevelToTravel()) {
            return TradeRoadmapPage.ViewState.TRAVEL;
        }
        return TradeRoadmapPage.ViewState.TRAVEL_BLOCKED;
    }

    private void setState() {
        currentViewState = resolveViewState();
        switch (currentViewState) {
            case IN_PROGRESS:
                setInProgressView();
                break;
            case TRAVEL:
                setTravelView();
                break;
            case TRAVEL_BLOCKED:
                setTravelBlockedView();
                break;
        }
    }

    @Override
    public void animate(float delta) {
        animateCompleteRequirementToast();
        animateTravelRequirementToast();

        if (travelRequirementToast.isVisible()) {
            boinkClaimButtonIfClaimable();
        }
    }

    private void animateCompleteRequirementToast() {
        if (completeRequirementToast != null && completeRequirementToast.isVisible()) {
            ToastSystem.animateToast(completeRequirementToast, ToastSystem.Axis.VERTICAL, completeRequirementToast.getPointerAlignment());
        }
    }

    private void animateTravelRequirementToast() {
        if (travelRequirementToast != null && travelRequirementToast.isVisible()) {
            ToastSystem.animateToast(travelRequirementToast, ToastSystem.Axis.VERTICAL, travelRequirementToast.getPointerAlignment());
        }
    }

    private void handleBlockedTravelClick() {
        animateTravelRequirementToast();
    }

    /**
     * Does nothing unless the toast is visible. Missing profit is handled first with the profit
     * dialog; only when profit is enough is the adventure level checked. When both are met, the
     * click does nothing.
     */
    private void handleTravelRequirementClick() {
        if (!travelRequirementToast.isVisible()) {
            return;
        }

        if (!TradeLevelManager.hasEnoughProfitForLevel()) {
            DialogManager.show(HowToIncreaseProfitDialog.class);
            return;
        }

        if (!TradeLevelManager.hasEnoughAdventureLevelToTravel()) {
            showAdventureRequirementDialog();
        }
    }

    private void showAdventureRequirementDialog() {
        // The dialog gets the required and current fight progress texts and a callback that opens
        // the looting page.
        TradeRoadmapAdventureRequirementDialog dialog = DialogManager.get(TradeRoadmapAdventureRequirementDialog.class);
        dialog.setData(
                TradeLevelManager.getRequiredFightProgressText(),
                TradeLevelManager.getCurrentFightProgressText(),
                this::navigateToLootingPage
        );
        dialog.show();
    }

    private void showBlockedRewardsToast() {
        // Without rewards, nothing is shown. If the toast is already open, it is moved to the
        // anchor again and bumped instead of replaying its entry animation.
        if (blockedRewardsToast == null || !blockedRewardsToast.hasRewards()) {
            return;
        }

        if (isBlockedRewardsToastVisible()) {
            updateBlockedRewardsToastPosition();
            ToastSystem.bumpToast(blockedRewardsToast, ToastSystem.Axis.VERTICAL);
            return;
        }

        // The layer and the toast are brought to the front so the toast draws over the progression
        // sections and requirement toasts that were added after the layer. It is positioned before
        // the animation starts.
        blockedRewardsToast.setVisible(true);
        blockedRewardsToastLayer.toFront();
        blockedRewardsToast.toFront();
        updateBlockedRewardsToastPosition();
        ToastSystem.animateToast(blockedRewardsToast, ToastSystem.Axis.VERTICAL, blockedRewardsToast.getPointerAlignment());
    }

    private void hideBlockedRewardsToast() {
        if (blockedRewardsToast == null) {
            return;
        }

        // Stops any running show or bump animation so it does not keep acting on the hidden actor.
        blockedRewardsToast.clearActions();
        blockedRewardsToast.setVisible(false);
    }

    private boolean isBlockedRewardsToastVisible() {
        return blockedRewardsToast != null && blockedRewardsToast.isVisible();
    }

    // places the toast centered above the blocked action anchor
    private void updateBlockedRewardsToastPosition() {
        // Converts the anchor's origin from the anchor's own space, through stage space, into the
        // layer's space, since the toast is positioned inside the layer. The pooled vector is
        // freed when the method ends.
        Actor anchor = locationSection.getBlockedActionAnchor();
        if (anchor == null || blockedRewardsToastLayer == null) {
            return;
        }

        Vector2 anchorStagePosition = Pools.obtain(Vector2.class).setZero();
        anchor.localToStageCoordinates(anchorStagePosition);
        blockedRewardsToastLayer.stageToLocalCoordinates(anchorStagePosition);

        // Packs first so getWidth is current before centering. For example, an anchor at (400,300)
        // sized 200x80 gives the point (500,398); a toast 500 wide then gets x = 250 and y = 398
        // plus the pointer's clipped height.
        blockedRewardsToast.pack();
        // Puts the pointer back at the center before the on-screen correction, which may offset it
        // again.
        blockedRewardsToast.setPointerAlignment(Align.bottom);
        blockedRewardsToast.setPointerXOffset(0);
        anchorStagePosition.x += anchor.getWidth() * 0.5f;
        anchorStagePosition.y += anchor.getHeight() + 18f;
        blockedRewardsToast.setX(anchorStagePosition.x - blockedRewardsToast.getWidth() * 0.5f);
        blockedRewardsToast.setY(anchorStagePosition.y + blockedRewardsToast.getPointerClippedHeight());
        keepBlockedRewardsToastOnScreen();

        Pools.free(anchorStagePosition);
    }

    // shifts the toast horizontally to keep its bubble inside the viewport, moving the pointer back by the same amount
    private void keepBlockedRewardsToastOnScreen() {
        // Measures the bubble after setX has run. For example, a bubble at stage x = -30 gets a
        // correction of +30 and a pointer offset of -30. A bubble at 900 that is 300 wide on a
        // 1080 screen ends at 1200, so it gets -120 and a pointer offset of +120, which keeps the
        // pointer over the anchor.
        Vector2 bubbleStagePosition = Pools.obtain(Vector2.class).setZero();
        blockedRewardsToast.getBubble().localToStageCoordinates(bubbleStagePosition);

        float screenWidth = MiscUtils.uiViewport.getWorldWidth();
        float xCorrection = 0f;
        if (bubbleStagePosition.x < 0f) {
            xCorrection = -bubbleStagePosition.x;
        } else if (bubbleStagePosition.x + blockedRewardsToast.getBubble().getWidth() > screenWidth) {
            xCorrection = screenWidth - (bubbleStagePosition.x + blockedRewardsToast.getBubble().getWidth());
        }

        blockedRewardsToast.setX(blockedRewardsToast.getX() + xCorrection);
        blockedRewardsToast.setPointerXOffset(-xCorrection);

        Pools.free(bubbleStagePosition);
    }

    private boolean hitActor(Actor actor, float x, float y) {
        // A null or invisible actor counts as not hit. x and y arrive in this page's coordinates,
        // so they go through stage space into the actor's own space; hit with touchable true
        // returns null for points outside the actor or its touchable children.
        if (actor == null || !actor.isVisible()) {
            return false;
        }

        Vector2 stagePosition = Pools.obtain(Vector2.class).set(x, y);
        this.localToStageCoordinates(stagePosition);

        Vector2 actorPosition = Pools.obtain(Vector2.class).set(stagePosition);
        actor.stageToLocalCoordinates(actorPosition);
        Actor hitActor = actor.hit(actorPosition.x, actorPosition.y, true);
        Pools.free(actorPosition);
        Pools.free(stagePosition);

        return hitActor != null;
    }

    private void navigateToLootingPage() {
        // If no navigator is registered under this key, nothing happens.
        ANavigator navigator = API.get(URSManager.class).getNavigator("looting-no-highlight");
        if (navigator != null) {
            navigator.tryNavigate();
        }
    }

    private void boinkClaimButtonIfClaimable() {
        // The claim button is nudged only when the AFK section recommends claiming and the button
        // is attached, visible and enabled.
        if (afkRewardsSection == null || !afkRewardsSection.shouldRecommendClaim()) {
            return;
        }

        JuicyTextButton claimButton = afkRewardsSection.getClaimButton();
        if (claimButton != null && claimButton.hasParent() && claimButton.isVisible() && claimButton.isEnabled()) {
            MiscUtils.boinkActor(claimButton, 0.5f, CLAIM_BUTTON_BOINK_DELAY, false);
        }
    }

    private void refreshAfkRewardsSectionData() {
        if (afkRewardsSection == null) {
            return;
        }
        afkRewardsSection.refreshData();
    }

    private void refreshPageStateIfShown() {
        // Events that arrive while the page is hidden are ignored, because setData runs anyway at
        // the next show start.
        if (!isShown()) {
            return;
        }

        setData();
    }

    /**
     * All six event handlers below do the same thing: they rebuild the page through
     * refreshPageStateIfShown.
     */
    @EventHandler
    public void onLevelUnlockedEvent(LevelUnlockedEvent levelUnlockedEvent) {
        refreshPageStateIfShown();
    }

    @EventHandler
    public void onLevelUpEvent(LevelUpEvent levelUpEvent) {
        refreshPageStateIfShown();
    }

    @EventHandler
    public void onBoosterMultipliersUpdated(BoosterMultipliersUpdated event) {
        refreshPageStateIfShown();
    }

    @EventHandler
    public void onLiveFightEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
        refreshPageStateIfShown();
    }

    @EventHandler
    public void onLiveFightLevelChangedEvent(LiveFightLevelChangedEvent event) {
        refreshPageStateIfShown();
    }

    @EventHandler
    public void onLiveFightLocationChangedEvent(LiveFightLocationChangedEvent event) {
        refreshPageStateIfShown();
    }

    @Override
    public void hide() {
        // Closes the blocked rewards toast and stops its animation before the page itself hides.
        hideBlockedRewardsToast();
        super.hide();
    }
}
