/*
 * Builds the looting page's full-screen HUD. It has a paged main layout of buttons on top and a
 * bottom row holding the task widget and the tactical abilities. The constructor creates and
 * configures every button, lays out the two segments, fills them, and registers for events last.
 * The walkie-talkie button shows one of two things: a countdown while a supply run is in progress,
 * or a persistent notification flag. `act` polls that state once per second only while one of them
 * is shown. A trade roadmap AFK state-change event forces an immediate resync.
 */
package com.dralevia.zombieoutpost.ui.pages.missions.lootpage;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.RoadmapBlockedRunState;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.events.TradeRoadmapAfkStateChangedEvent;
import com.dralevia.zombieoutpost.logic.RoadmapAfkData;
import com.dralevia.zombieoutpost.logic.TradeAfkManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.LiveFightAfkNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.sub.BaseSubscriptionNotifProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.ASMLTEOpenButton;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;
import com.dralevia.zombieoutpost.ui.buttons.LFBoostButton;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.SubscriptionMainLayoutButton;
import com.dralevia.zombieoutpost.ui.dialogs.AFKRewardsDialog;
import com.dralevia.zombieoutpost.ui.main.layouts.MainLayout;
import com.dralevia.zombieoutpost.ui.widgets.FightProgressWidget;
import com.dralevia.zombieoutpost.ui.widgets.LootingPageTacticalAbilitiesContainer;
import com.dralevia.zombieoutpost.ui.widgets.LootingPageTaskWidget;
import com.dralevia.zombieoutpost.walkie.talkie.logic.WalkieTalkieModeNavigator;
import com.dralevia.zombieoutpost.walkie.talkie.ui.WalkieTalkieButton;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieSystem;
import lombok.Getter;

public class LootingPageSceneUI extends Table implements EventListener {

    /* ║                      CONSTANTS & CONFIGURATION                       ║ */
    
    private static final float LOOTING_PAGE_BUTTON_SPACING = 50f;
    /**
     * `act` adds each frame's delta to a timer and compares it with this value. At about 0.016 s
     * per frame, the countdown label refreshes roughly every 63 frames instead of every frame.
     */
    private static final float SUPPLY_RUN_TIMER_REFRESH_INTERVAL_SECONDS = 1.0f;
    
    /* ║                          UI COMPONENTS                               ║ */
    
    private final FightProgressWidget progressWidget = new FightProgressWidget();
    
    /**
     * Overrides `buildInner` so the AFK icon sits at a fixed 13,13 offset inside the inner table
     * at 90% scale.
     */
    @Getter
    private final MainUIIconButton afkRewardsButton = new MainUIIconButton(
            OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui-hud-afk-icon") {
        @Override
        protected void buildInner(Table inner) {
            icon = new Image(iconDrawable);
            icon.setPosition(13, 13);
            icon.setScale(0.9f);
            inner.addActor(icon);
        }
    };
    
    @Getter
    private final LFBoostButton lfBoostButton;
    @Getter
    private final ASMLTEOpenButton asmLteOpenButton;
    @Getter
    private final WalkieTalkieButton walkieTalkieButton;

    @Getter
    private final SubscriptionMainLayoutButton lootingPassButton;
    @Getter
    private final SubscriptionMainLayoutButton fightingPassButton;
    private final MainLayout mainLayout;
    
    /* ║                    LAYOUT SEGMENT COMPONENTS                        ║ */
    
    @Getter
    private final LootingPageTaskWidget taskWidget;

    @Getter
    private final LootingPageTacticalAbilitiesContainer lootingPageTacticalAbilitiesContainer;
    @Getter
    private final Table bottomSegment;

    /* ║                                STATE                                 ║ */

    @Getter
    private float supplyRunTimerRefreshTimer;

    /**
     * Set to true only when the last sync found the supply run IN_PROGRESS. Together with the
     * button's persistent notification flag, it decides whether `act` keeps polling.
     */
    @Getter
    private boolean walkieSupplyRunTimerVisible;

    /* ║                           CONSTRUCTOR                                ║ */
    
    public LootingPageSceneUI() {

        // The AFK, walkie-talkie and two pass buttons all get the same 154 by 156 size.
        this.afkRewardsButton.setSize(154, 156);
        // `setData` is called before `show`, so the dialog already holds its data when it appears.
        this.afkRewardsButton.setOnClick(() -> {
            DialogManager.get(AFKRewardsDialog.class).setData();
            DialogManager.show(AFKRewardsDialog.class);
        });
        // Each icon button is registered with `NotificationsManager` under its own provider class:
        // live-fight AFK here, and the looting and fighting pass providers below.
        NotificationsManager.registerButton(LiveFightAfkNotificationProvider.class, this.afkRewardsButton);

        this.lfBoostButton = new LFBoostButton();
        this.asmLteOpenButton = new ASMLTEOpenButton();
        this.walkieTalkieButton = new WalkieTalkieButton();
        this.walkieTalkieButton.setSize(154, 156);
        // Trade mode is entered first, and only then is `WalkieTalkieSystem` told about the click.
        this.walkieTalkieButton.getButton().setOnClick(() -> {
            WalkieTalkieModeNavigator.goToTradeMode();
            API.get(WalkieTalkieSystem.class).onWalkieButtonClicked();
        });
        // Must come after `walkieTalkieButton` is assigned, because the sync writes the button's
        // label and notification state.
        syncWalkieSupplyRunTimer();
        
        this.lootingPassButton = new SubscriptionMainLayoutButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, Subscription.LOOTING_PASS);
        this.lootingPassButton.setSize(154, 156);
        NotificationsManager.registerButton(BaseSubscriptionNotifProvider.LootingPassProvider.class, this.lootingPassButton);

        this.fightingPassButton = new SubscriptionMainLayoutButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, Subscription.FIGHTING_PASS);
        this.fightingPassButton.setSize(154, 156);
        NotificationsManager.registerButton(BaseSubscriptionNotifProvider.FightingPassProvider.class, this.fightingPassButton);
        
        // Initialize main components
        this.mainLayout = new MainLayout(LOOTING_PAGE_BUTTON_SPACING);
        
        // Initialize layout segments
        this.taskWidget = new LootingPageTaskWidget();

        // Reads the tactical manager through `LiveFightSystem`'s state machine at construction, so
        // the live fight system must already be set up when this UI is built.
        this.lootingPageTacticalAbilitiesContainer = new LootingPageTacticalAbilitiesContainer(LiveFightSystem.get().getStateMachine().getFightController().getFightTacticalsManager());
        this.bottomSegment = new Table();
        
        // Build the overall layout
        layoutSegments();
        // `layoutSegments` has already placed `mainLayout` and `bottomSegment` in their cells.
        // Filling them afterwards still shows up, because the cells hold the same objects.
        populateMainLayout();
        populateBottomSegment();

        // Registration comes after every field the event handler touches has been assigned.
        API.get(EventModule.class).registerEventListener(this);
    }
    
    /* ║                        LAYOUT CONSTRUCTION                           ║ */
    
    /**
     * Layout all main segments of the UI.
     */
    private void layoutSegments() {
        setFillParent(true);
        
        // Add main layout as the primary content area
        add(mainLayout).grow().padTop(40).padLeft(40).padRight(40);
        // Starts a new row, so the bottom segment sits below the main layout. The main layout
        // grows in both directions, while the bottom segment only stretches horizontally.
        row();
        
        // Add bottom segment (task widget) with spacing
        add(bottomSegment).growX().padBottom(25).spaceTop(75);
    }
    
    /**
     * Populate the main layout with the FightProgressWidget and the page buttons.
     */
    private void populateMainLayout() {
        // Add padding to button lists
        mainLayout.getDynamicButtonList(10).padTop(80);
        // The lists at index 10 and 18 get the same 80 px top padding. Index 10 is also where both
        // pass buttons are registered.
        mainLayout.getDynamicButtonList(18).padTop(80);
        
        // Size the fight progress widget
        progressWidget.setSize(progressWidget.getPrefWidth(), 400f);
        
        // Add the fight progress widget to its button list
        mainLayout.getDynamicButtonList(2).addButton(progressWidget, 0);

        mainLayout.registerButton(asmLteOpenButton, 20, 1, false);

        // Add main UI icon buttons to the layout
        addMainLayoutButton(walkieTalkieButton, 20, 0);
        // Placements so far: walkie-talkie at 20/0, the ASM LTE button at 20/1, the boost button
        // at 12/1 and the AFK button at 12/0.
        addMainLayoutButton(lfBoostButton, 12, 1);
        addMainLayoutButton(afkRewardsButton, 12, 0);

        // Both pass buttons share index 10, list 1, and use the same four-argument
        // `registerButton` call as the ASM LTE button.
        mainLayout.registerButton(lootingPassButton, 10, 1, false);
        mainLayout.registerButton(fightingPassButton, 10, 1, false);
    }
    
    /**
     * Populate the bottom segment with task widget and tactical abilities.
     */
    private void populateBottomSegment() {
        // Clearing first makes the method repeatable: a second call rebuilds the row instead of
        // appending duplicate cells.
        bottomSegment.clearChildren();
        
        // Add task widget to the left
        bottomSegment.add(taskWidget);
        
        // Expand spacer
        bottomSegment.add().expandX();
        
        // Add tactical abilities to the right
        bottomSegment.add(lootingPageTacticalAbilitiesContainer).padRight(40);
    }
    
    /* ║                           PUBLIC API                                 ║ */
    
    /**
     * Get the fight progress widget for external updates.
     */
    public FightProgressWidget getProgressWidget() {
        return progressWidget;
    }
    
    /**
     * Get the main layout.
     */
    public MainLayout getMainLayout() {
        return mainLayout;
    }
    
    /**
     * Add a button to the main layout at the specified position.
     */
    public void addMainLayoutButton(IMainLayoutButton button, int pageIndex, int listIndex) {
        // Passes `pageIndex` and `listIndex` straight to the three-argument `registerButton`
        // overload.
        mainLayout.registerButton(button, pageIndex, listIndex);
    }
    
    @Override
    public void act(float delta) {
        // `super.act` runs first, so children keep updating even on frames where polling is
        // skipped.
        super.act(delta);

        // When neither the countdown nor the notification is shown, the timer does not accumulate
        // at all. The walkie state then changes only through the event handler.
        if (!this.walkieSupplyRunTimerVisible && !this.walkieTalkieButton.isPersistentNotificationVisible()) {
            return;
        }

        this.supplyRunTimerRefreshTimer += delta;
        if (this.supplyRunTimerRefreshTimer < SUPPLY_RUN_TIMER_REFRESH_INTERVAL_SECONDS) {
            return;
        }
        // Resets to zero rather than subtracting the interval, so any overshoot is dropped. For
        // example, 1.02 s of accumulated time leaves 0, not 0.02.
        this.supplyRunTimerRefreshTimer = 0f;
        syncWalkieSupplyRunTimer();
    }

    /**
     * Puts the walkie button into one of three states: nothing shown (no manager), countdown
     * label, or optional notification. The flag field is updated to match each time.
     */
    private void syncWalkieSupplyRunTimer() {
        TradeAfkManager tradeAfkManager = API.get(TradeAfkManager.class);
        // With no `TradeAfkManager` available, the label and the notification are both hidden and
        // the flag is cleared, so `act` stops polling.
        if (tradeAfkManager == null) {
            this.walkieSupplyRunTimerVisible = false;
            this.walkieTalkieButton.hideBottomLabel();
            this.walkieTalkieButton.setPersistentNotificationVisible(false);
            return;
        }

        RoadmapAfkData roadmapAfkData = tradeAfkManager.refreshRoadmapCardData();
        if (roadmapAfkData.getRoadmapBlockedRunState() == RoadmapBlockedRunState.IN_PROGRESS) {
            this.walkieSupplyRunTimerVisible = true;
            // Shows the remaining seconds via `MiscUtils.formatSeconds` and turns the notification
            // off, so the countdown and the notification are never displayed together.
            this.walkieTalkieButton.showBottomLabel(MiscUtils.formatSeconds(roadmapAfkData.getRemainingSeconds()));
            this.walkieTalkieButton.setPersistentNotificationVisible(false);
            return;
        }

        this.walkieSupplyRunTimerVisible = false;
        this.walkieTalkieButton.hideBottomLabel();
        // Shows the notification if either the brave-coins condition or the start condition holds.
        // While it is visible, `act` keeps polling so it can switch off or switch to the
        // countdown.
        this.walkieTalkieButton.setPersistentNotificationVisible(
                tradeAfkManager.shouldShowRoadmapAfkBraveCoinsNotification()
                        || tradeAfkManager.shouldShowRoadmapAfkStartNotification());
    }

    @EventHandler
    public void onTradeRoadmapAfkStateChangedEvent(TradeRoadmapAfkStateChangedEvent event) {
        // Zeroing the timer means the next periodic refresh comes a full second after this forced
        // one.
        this.supplyRunTimerRefreshTimer = 0f;
        syncWalkieSupplyRunTimer();
    }
}
