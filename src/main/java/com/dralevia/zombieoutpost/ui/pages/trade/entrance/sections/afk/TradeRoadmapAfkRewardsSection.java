/*
 * Shows the supply-run card: a status line or countdown bar, an optional duration multiplier
 * picker, the reward widgets, and one action button chosen by the run state. All visible content
 * is rebuilt from TradeAfkManager through refreshData. That happens on construction, on a
 * state-change event, through the callbacks passed with each button action, when a new multiplier
 * is picked, and when a running countdown reaches zero. Between refreshes, act advances the
 * countdown locally from the stored run end time, so the bar moves without asking the manager
 * every frame. READY_TO_START, IN_PROGRESS and any other state each pick their own status view,
 * selector visibility and button.
 */
package com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections.afk;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.RoadmapBlockedRunState;
import com.dralevia.zombieoutpost.events.TradeRoadmapAfkStateChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.RoadmapAfkData;
import com.dralevia.zombieoutpost.logic.TradeAfkManager;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.calendar.CustomDateFormatter;
import com.dralevia.zombieoutpost.ui.widgets.DrawMultiplierWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

/**
 * A two-row table: the card with its translucent background on top, and the travel rewards note
 * below it, outside the card.
 */
public class TradeRoadmapAfkRewardsSection extends Table implements EventListener {

    /**
     * Index-aligned with the labels below: 50 is shown as x0.5, 100 as x1, and so on. Both arrays
     * go to the multiplier widget together, so a new entry must go into both at the same position.
     */
    private static final int[] DURATION_MULTIPLIER_PERCENTS = new int[]{50, 100, 200, 400};
    private static final String[] DURATION_MULTIPLIER_LABELS = new String[]{"x0.5", "x1", "x2", "x4"};
    /**
     * Applies whenever the picker is hidden or no manager is registered, so a run started without
     * the picker uses x1.
     */
    private static final int DEFAULT_DURATION_MULTIPLIER_PERCENT = 100;

    private static final float BUTTON_WIDTH = 390f;
    private static final float BUTTON_HEIGHT = 230f;

    private static final float DURATION_SELECTOR_WIDTH = 640f;
    private static final float DURATION_SELECTOR_HEIGHT = 90f;
    private static final float TRAVEL_REWARDS_INFO_WIDTH = 620f;
    private static final float TRAVEL_REWARDS_INFO_TEXT_WIDTH = 560f;

    private static final float REWARD_WIDGET_WIDTH = 189f;
    private static final float REWARD_WIDGET_HEIGHT = 194f;
    private static final float REWARD_WIDGET_SPACING = 18f;

    private static final float REWARDS_SEGMENT_WIDTH = 837f;
    private static final float STATUS_HEIGHT = 65f;
    private static final float STATUS_WIDTH = 650f;

    private static final DrawMultiplierWidget.Style ROADMAP_DURATION_MULTIPLIER_STYLE = DrawMultiplierWidget.defaultStyle().toBuilder()
        .backgroundSquircle(Squircle.SQUIRCLE_25)
        .progressFillSquircle(Squircle.SQUIRCLE_25)
        .progressBackgroundSquircle(Squircle.SQUIRCLE_35)
        .progressBorderSquircle(Squircle.SQUIRCLE_25_BORDER_6)
        .progressShadowSquircle(Squircle.SQUIRCLE_25_BOTTOM_SHADOW)
        .handleFont(GameFont.STROKED_32, ColorLibrary.WHITE.getColor())
        .handleSize(150, 100)
        .build();

    /**
     * Local copy overwritten by setData on each refresh; every update method reads run state,
     * durations and rewards from it rather than from the manager.
     */
    private final RoadmapAfkData roadmapAfkData;
    private final IntArray durationMultiplierPercents;
    private final Array<String> durationMultiplierLabels;

    private final ILabel statusLabel;
    private final UniversalProgressBar statusProgressBar;

    private final TradeRoadmapAFKRewardWidget braveCoinsWidget;
    private final TradeRoadmapAFKRewardWidget shovelsWidget;
    private final TradeRoadmapAFKRewardWidget seedsWidget;

    private final Table rewardsSegment;

    private final TradeRoadmapSendCrewButton startButton;
    private final JuicyCostButton finishNowButton;
    private final JuicyTextButton claimButton;
    private final ILabel travelRewardsInfoLabel;
    private final Table travelRewardsInfoTable;
    private final Table buttonsSegment;
    private final DrawMultiplierWidget durationMultiplierWidget;

    private final Table durationSelectorContainer;

    private final Table cardContentTable;

    /**
     * Kept so the selector and travel info rows can collapse to zero height and padding when
     * hidden, instead of leaving empty space.
     */
    private final Cell<Table> durationSelectorCell;
    private final Cell<Table> travelRewardsInfoCell;

    /**
     * Mirrors IN_PROGRESS from the last refresh and gates the per-frame countdown in act.
     */
    private boolean roadmapRunInProgress;
    /**
     * Last values sent to each button's showNotification, so the setters skip redundant calls; the
     * claim flag also answers shouldRecommendClaim.
     */
    private boolean claimButtonNotificationVisible;
    private boolean startButtonNotificationVisible;
    /**
     * Set from outside; it changes the start badge and the travel note only on the next
     * refreshData, not immediately.
     */
    private boolean travelAvailable;
    /**
     * True while a countdown with a known end time is showing. It is cleared before the completion
     * refresh so that refresh is requested once, not on every frame after the end.
     */
    private boolean waitingForRunCompletionRefresh;

    /**
     * Survives refreshes, so the picker reopens on the last choice; starts at x1.
     */
    private int selectedDurationMultiplierPercent = DEFAULT_DURATION_MULTIPLIER_PERCENT;
    /**
     * Countdown snapshot: duration and end time are taken from the data at refresh, while elapsed
     * and remaining are recomputed each frame from the end time.
     */
    private int statusRunDurationSeconds;
    private long statusRunEndTimestampMillis;
    private float statusElapsedSeconds;
    private float statusRemainingSeconds;

    public TradeRoadmapAfkRewardsSection() {
        roadmapAfkData = new RoadmapAfkData();
        durationMultiplierPercents = new IntArray(DURATION_MULTIPLIER_PERCENTS);
        durationMultiplierLabels = new Array<>(DURATION_MULTIPLIER_LABELS);

        var sectionHeader = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), I18NKeys.SUPPLY_RUN.getKey());

        statusLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.SUPPLY_RUN_DURATION_N.getKey());
        statusLabel.setAlignment(Align.center);

        var statusProgressLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());
        statusProgressLabel.setAlignment(Align.center);

        statusProgressBar = new UniversalProgressBar.Builder(
            Squircle.SQUIRCLE_35.getRegionName(),
            Color.valueOf("#ffbb4b")
        )
            .background(Squircle.SQUIRCLE_35.getRegionName(), Color.valueOf("#f4e7de"))
            .border(Squircle.SQUIRCLE_35_BORDER.getRegionName(), Color.valueOf("#4a3427"))
            .label(statusProgressLabel)
            .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"))
            .fillPadding(6, 0)
            .labelPad(0, 0, 10, 0)
            .updateLabelAutomatically(false)
            .build();
        // Hidden until a run is in progress; the label and bar share one Stack cell, and the two
        // show methods switch which one is visible.
        statusProgressBar.setVisible(false);

        braveCoinsWidget = new TradeRoadmapAFKRewardWidget();
        shovelsWidget = new TradeRoadmapAFKRewardWidget();
        seedsWidget = new TradeRoadmapAFKRewardWidget();

        rewardsSegment = constructRewardsSegment();

        startButton = new TradeRoadmapSendCrewButton();
        startButton.setNotificationOffset(24, 8);
        startButton.setOnClick(this::startRoadmapRun);

        finishNowButton = JuicyCostButton.makeAboveText(
            OffsetButton.Style.BLUE_JUICY_55_30,
            GameFont.STROKED_22,
            GameFont.STROKED_24,
            I18NKeys.PLUS_X_HOURS.getKey()
        );
        // Fills the above-text key's placeholder with 1.
        finishNowButton.getAdditionalTextLabel().format(1);
        finishNowButton.setShowRwLimitLabel(true);
        finishNowButton.setOnClick(this::finishRoadmapRunNow);

        claimButton = new JuicyTextButton(
            OffsetButton.Style.GREEN_JUICY_55_30,
            GameFont.STROKED_32,
            I18NKeys.COLLECT.getKey()
        );
        claimButton.setOnClick(this::collectRoadmapRewards);

        travelRewardsInfoLabel = Labels.make(
            GameFont.STROKED_22,
            Color.valueOf("#f4e7de"),
            I18NKeys.SUPPLY_RUN_TRAVEL_COLLECTS_CURRENT_REWARDS.getKey()
        );
        travelRewardsInfoLabel.setWrap(true);
        travelRewardsInfoLabel.setAlignment(Align.center);

        travelRewardsInfoTable = new Table();
        travelRewardsInfoTable.add(travelRewardsInfoLabel).width(TRAVEL_REWARDS_INFO_TEXT_WIDTH).center();
        travelRewardsInfoTable.setVisible(false);

        buttonsSegment = new Table();
        buttonsSegment.defaults().size(BUTTON_WIDTH, BUTTON_HEIGHT);

        durationMultiplierWidget = new DrawMultiplierWidget();
        durationMultiplierWidget.setStyle(ROADMAP_DURATION_MULTIPLIER_STYLE);
        durationMultiplierWidget.setSelectionBoinkTarget(startButton);
        // Selections go to setSelectedDurationMultiplierPercent, which rebuilds the card for the
        // new multiplier; interaction stays off until updateDurationSelector decides the picker
        // should show.
        durationMultiplierWidget.setSelectionListener(this::setSelectedDurationMultiplierPercent);
        durationMultiplierWidget.setInteractionEnabled(false);

        durationSelectorContainer = new Table();

        cardContentTable = new Table();
        cardContentTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000045")));
        cardContentTable.pad(30f);

        cardContentTable.add(sectionHeader);
        cardContentTable.row();

        var statusStack = new Stack();
        statusStack.add(statusLabel);
        statusStack.add(statusProgressBar);
        cardContentTable.add(statusStack).spaceTop(8f).size(STATUS_WIDTH, STATUS_HEIGHT);
        cardContentTable.row();

        // A minHeight of 0 lets this row collapse fully while the container is empty.
        durationSelectorCell = cardContentTable.add(durationSelectorContainer).growX().minHeight(0f);
        cardContentTable.row();
        cardContentTable.add(rewardsSegment).minHeight(256f).width(REWARDS_SEGMENT_WIDTH).spaceTop(22f);
        cardContentTable.row();
        cardContentTable.add(buttonsSegment).spaceTop(33f).minHeight(BUTTON_HEIGHT);

        add(cardContentTable).growX();
        row();
        // Starts collapsed; updateTravelRewardsInfo opens it only when the note is shown.
        travelRewardsInfoCell = add(travelRewardsInfoTable).growX().minHeight(0f).padTop(0f);

        // Fills the card once before registering, so it already shows manager data, or the cleared
        // state, before any event arrives.
        refreshData();

        // Registers for events such as TradeRoadmapAfkStateChangedEvent, which is handled at the
        // end of the class.
        API.get(EventModule.class).registerEventListener(this);
    }

    public TradeRoadmapSendCrewButton getStartButton() {
        return startButton;
    }

    public JuicyTextButton getClaimButton() {
        return claimButton;
    }

    public void setTravelAvailable(boolean travelAvailable) {
        this.travelAvailable = travelAvailable;
    }

    private Table constructRewardsSegment() {
        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000033")));
        table.center();
        table.pad(20f);
        table.defaults().space(REWARD_WIDGET_SPACING).size(REWARD_WIDGET_WIDTH, REWARD_WIDGET_HEIGHT).center();
        return table;
    }

    @Override
    public void act(float delta) {
        // Base actions run first, then the countdown advances; updateInProgressStatus returns
        // early unless a timed run is showing.
        super.act(delta);

        updateInProgressStatus();
    }

    /**
     * Rebuilds the card with the multiplier currently in effect, which falls back to x1 when the
     * picker is hidden.
     */
    public void refreshData() {
        refreshDataForDurationMultiplier(getCurrentDurationMultiplierPercent());
    }

    /**
     * Sets the finish-now cost, fetches card data for the given multiplier, copies it into the
     * local object, then rebuilds every section. With no manager registered, the card is emptied
     * instead.
     */
    private void refreshDataForDurationMultiplier(int durationMultiplierPercent) {
        var tradeAfkManager = API.get(TradeAfkManager.class);
        if (tradeAfkManager == null) {
            clearDynamicContent();
            return;
        }

        // The cost is set on every refresh, whatever the state, so it is already in place when the
        // finish-now button appears.
        var roadmapRwClaimCost = tradeAfkManager.getRoadmapRwClaimCost();
        finishNowButton.setCost(roadmapRwClaimCost);
        var roadmapAfkData = tradeAfkManager.refreshRoadmapCardData(durationMultiplierPercent);
        this.roadmapAfkData.setData(roadmapAfkData);

        applyData(tradeAfkManager);
    }

    /**
     * No-manager fallback: empties rewards and buttons, clears run and badge flags, and returns
     * the status area to the label with timers zeroed, so act stops ticking.
     */
    private void clearDynamicContent() {
        rewardsSegment.clearChildren();
        buttonsSegment.clearChildren();
        roadmapRunInProgress = false;
        waitingForRunCompletionRefresh = false;
        setClaimButtonNotification(false);
        setStartButtonNotification(false);
        showStatusLabel();
        travelRewardsInfoTable.setVisible(false);
        travelRewardsInfoCell.minHeight(0f).padTop(0f);
    }

    private void applyData(TradeAfkManager tradeAfkManager) {
        // Both segments are cleared first because the same widget and button instances are added
        // again on each call, so each refresh lays out only what the current state needs.
        rewardsSegment.clearChildren();
        buttonsSegment.clearChildren();
        // Set before updateStatusView, so the per-frame countdown starts and stops together with
        // the bar.
        roadmapRunInProgress = roadmapAfkData.getRoadmapBlockedRunState() == RoadmapBlockedRunState.IN_PROGRESS;
        // The claim badge shows only when rewards are ready and the claim isn't locked;
        // READY_TO_COLLECT with a locked claim leaves it off.
        setClaimButtonNotification(
            roadmapAfkData.getRoadmapBlockedRunState() == RoadmapBlockedRunState.READY_TO_COLLECT
                && !tradeAfkManager.isRoadmapClaimLocked()
        );

        updateDurationSelector(tradeAfkManager);
        updateStatusView();
        updateRewardWidgets();
        updateButtons(tradeAfkManager);
        updateTravelRewardsInfo();
    }

    /**
     * READY_TO_START shows the planned duration, IN_PROGRESS shows the countdown bar, and any
     * other state shows the ready-to-collect text.
     */
    private void updateStatusView() {
        var runState = roadmapAfkData.getRoadmapBlockedRunState();
        if (runState == RoadmapBlockedRunState.READY_TO_START) {
            showStatusLabel();
            // The key is reset before formatting because the other branch replaces it with the
            // ready-to-collect key.
            statusLabel.setText(I18NKeys.SUPPLY_RUN_DURATION_N.getKey());
            statusLabel.format(formatDuration(roadmapAfkData.getRunDurationSeconds()));
            return;
        }

        if (runState == RoadmapBlockedRunState.IN_PROGRESS) {
            showStatusProgressBar();
            return;
        }

        showStatusLabel();
        statusLabel.setText(I18NKeys.SUPPLY_RUN_READY_TO_COLLECT.getKey());
    }

    /**
     * Zeroes the countdown snapshot and clears the waiting flag, so switching to the label also
     * stops updateInProgressStatus and any pending completion refresh.
     */
    private void showStatusLabel() {
        statusLabel.setVisible(true);
        statusProgressBar.setVisible(false);
        statusElapsedSeconds = 0f;
        statusRemainingSeconds = 0f;
        statusRunDurationSeconds = 0;
        statusRunEndTimestampMillis = 0L;
        waitingForRunCompletionRefresh = false;
    }

    /**
     * Seeds the bar from the refreshed data and stores the duration and end time that act uses
     * afterward.
     */
    private void showStatusProgressBar() {
        statusLabel.setVisible(false);
        statusProgressBar.setVisible(true);

        var runDurationSeconds = roadmapAfkData.getRunDurationSeconds();
        // With no positive duration, the bar shows empty with a zero time and the snapshot stays
        // zero, so the per-frame update never runs and no completion refresh is armed.
        if (runDurationSeconds <= 0) {
            statusElapsedSeconds = 0f;
            statusRemainingSeconds = 0f;
            statusRunDurationSeconds = 0;
            statusRunEndTimestampMillis = 0L;
            waitingForRunCompletionRefresh = false;
            statusProgressBar.setMaxProgress(1f);
            statusProgressBar.setCurrentProgress(0f, true);
            statusProgressBar.getLabel().setText(formatDuration(0));
            return;
        }

        statusRunDurationSeconds = runDurationSeconds;
        // Both values are clamped into 0..duration; for example, a duration of 600 with a reported
        // elapsed time of 650 shows a full bar.
        statusElapsedSeconds = MathUtils.clamp(roadmapAfkData.getElapsedSeconds(), 0f, runDurationSeconds);
        statusRemainingSeconds = MathUtils.clamp(roadmapAfkData.getRemainingSeconds(), 0f, runDurationSeconds);
        statusRunEndTimestampMillis = roadmapAfkData.getRunEndTimestampMillis();
        // A completion refresh is armed only when the end time is known.
        waitingForRunCompletionRefresh = statusRunEndTimestampMillis > 0L;

        statusProgressBar.setMaxProgress(runDurationSeconds);
        statusProgressBar.setCurrentProgress(statusElapsedSeconds, true);
        // Uses the data's remaining value directly; formatDuration turns a negative value into 0.
        statusProgressBar.getLabel().setText(formatDuration(roadmapAfkData.getRemainingSeconds()));
    }

    /**
     * Recomputes the countdown from the clock. For example, a 3600 s run whose end is 900,500 ms
     * away gives remaining 900.5 and elapsed 2699.5, and the label shows ceil(900.5) = 901
     * seconds.
     */
    private void updateInProgressStatus() {
        if (!roadmapRunInProgress || statusRunDurationSeconds <= 0 || statusRunEndTimestampMillis <= 0L) {
            return;
        }

        var remainingMillis = statusRunEndTimestampMillis - getCurrentTimeMillis();
        statusRemainingSeconds = Math.max(0f, remainingMillis / 1000f);
        statusElapsedSeconds = MathUtils.clamp(statusRunDurationSeconds - statusRemainingSeconds, 0f, statusRunDurationSeconds);
        statusProgressBar.setCurrentProgress(statusElapsedSeconds, true);
        statusProgressBar.getLabel().setText(formatDuration(MathUtils.ceil(statusRemainingSeconds)));

        // The flag is cleared before refreshing so later frames don't request again; if the
        // refreshed state is no longer IN_PROGRESS, roadmapRunInProgress turns false and ticking
        // stops.
        if (waitingForRunCompletionRefresh && remainingMillis <= 0L) {
            waitingForRunCompletionRefresh = false;
            requestRunCompletionRefresh();
        }
    }

    private void requestRunCompletionRefresh() {
        refreshDataForDurationMultiplier(getCurrentDurationMultiplierPercent());
    }

    /**
     * Adds only rewards with a positive count, in the fixed order brave coins, shovels, seeds; a
     * zero count leaves no slot, and the row stays empty if all are zero.
     */
    private void updateRewardWidgets() {
        if (roadmapAfkData.getBraveCoinsCount() > 0) {
            setWidgetData(braveCoinsWidget, roadmapAfkData.getBraveCoinsPayload());
        }

        if (roadmapAfkData.getShovelsCount() > 0) {
            setWidgetData(shovelsWidget, roadmapAfkData.getShovelsPayload());
        }

        if (roadmapAfkData.getSeedsCount() > 0) {
            setWidgetData(seedsWidget, roadmapAfkData.getSeedsPayload());
        }
    }

    /**
     * The picker shows only before a run starts and only when the manager allows it. Otherwise its
     * cell collapses and interaction is disabled, so the selection can't change.
     */
    private void updateDurationSelector(TradeAfkManager tradeAfkManager) {
        durationSelectorContainer.clearChildren();
        var shouldShowWidget = roadmapAfkData.getRoadmapBlockedRunState() == RoadmapBlockedRunState.READY_TO_START
            && tradeAfkManager.shouldShowRoadmapDurationSelector();

        durationMultiplierWidget.setInteractionEnabled(shouldShowWidget);
        if (!shouldShowWidget) {
            durationSelectorCell.minHeight(0f).padTop(0f);
            return;
        }

        durationSelectorCell.minHeight(DURATION_SELECTOR_HEIGHT).padTop(12f);
        // Passes the saved selection so the picker marks it.
        durationMultiplierWidget.setData(durationMultiplierPercents, durationMultiplierLabels, selectedDurationMultiplierPercent);
        durationSelectorContainer.add(durationMultiplierWidget).size(DURATION_SELECTOR_WIDTH, DURATION_SELECTOR_HEIGHT).center();
    }

    /**
     * Adds exactly one button per state. The start badge is reset first and can be turned back on
     * only in the ready branch.
     */
    private void updateButtons(TradeAfkManager tradeAfkManager) {
        setStartButtonNotification(false);

        var runState = roadmapAfkData.getRoadmapBlockedRunState();
        if (runState == RoadmapBlockedRunState.READY_TO_START) {
            // Shows remaining runs against the daily limit; starting is allowed only while at
            // least one run remains, and with 0 left the button is disabled and greyed.
            startButton.setDailyLimit(
                tradeAfkManager.getRoadmapRemainingCrewRunsToday(),
                tradeAfkManager.getRoadmapDailyCrewSendLimit()
            );
            var canStartRun = tradeAfkManager.getRoadmapRemainingCrewRunsToday() > 0;
            if (!canStartRun) {
                startButton.disable();
                startButton.setVisuallyEnabled(false);
            } else {
                startButton.enable();
                startButton.setVisuallyEnabled(true);
            }
            // No badge when travel is available, even if a run could start.
            setStartButtonNotification(canStartRun && !travelAvailable);
            buttonsSegment.add(startButton);
        } else if (runState == RoadmapBlockedRunState.IN_PROGRESS) {
            // A locked claim also blocks finishing now; otherwise the button's own updateState
            // sets its state.
            if (tradeAfkManager.isRoadmapClaimLocked()) {
                finishNowButton.disable();
                finishNowButton.setVisuallyEnabled(false);
            } else {
                finishNowButton.updateState();
            }
            buttonsSegment.add(finishNowButton);
        } else {
            if (tradeAfkManager.isRoadmapClaimLocked()) {
                claimButton.disable();
                claimButton.setVisuallyEnabled(false);
            } else {
                claimButton.enable();
                claimButton.setVisuallyEnabled(true);
            }
            buttonsSegment.add(claimButton);
        }
    }

    private void updateTravelRewardsInfo() {
        // The note about travel collecting current rewards appears only while a run is in progress
        // and travel is available; otherwise its cell collapses.
        var shouldShowInfo = roadmapAfkData.getRoadmapBlockedRunState() == RoadmapBlockedRunState.IN_PROGRESS && travelAvailable;
        travelRewardsInfoTable.setVisible(shouldShowInfo);

        if (!shouldShowInfo) {
            travelRewardsInfoCell.minHeight(0f).padTop(0f);
            return;
        }

        travelRewardsInfoCell.minHeight(48f).padTop(14f);
    }

    private void setClaimButtonNotification(boolean visible) {
        // Skips unchanged values, keeping the cached flag in step with the button.
        if (visible == claimButtonNotificationVisible) {
            return;
        }
        claimButton.showNotification(visible);
        claimButtonNotificationVisible = visible;
    }

    private void setStartButtonNotification(boolean visible) {
        if (visible == startButtonNotificationVisible) {
            return;
        }
        startButton.showNotification(visible);
        startButtonNotificationVisible = visible;
    }

    /**
     * Clamps to at least 1 and ignores repeats, so re-picking the same multiplier doesn't refresh;
     * a new pick such as x2 refreshes the card with 200.
     */
    private void setSelectedDurationMultiplierPercent(int percent) {
        var clampedPercent = Math.max(1, percent);
        if (selectedDurationMultiplierPercent == clampedPercent) {
            return;
        }
        selectedDurationMultiplierPercent = clampedPercent;
        refreshDataForDurationMultiplier(clampedPercent);
    }

    /**
     * The saved selection applies only while the manager shows the picker; otherwise, or with no
     * manager, 100 (x1) is used.
     */
    private int getDurationMultiplierPercent(TradeAfkManager tradeAfkManager) {
        if (tradeAfkManager == null || !tradeAfkManager.shouldShowRoadmapDurationSelector()) {
            return DEFAULT_DURATION_MULTIPLIER_PERCENT;
        }
        return selectedDurationMultiplierPercent;
    }

    private int getCurrentDurationMultiplierPercent() {
        return getDurationMultiplierPercent(API.get(TradeAfkManager.class));
    }

    /**
     * Uses the platform clock when one is registered and falls back to the system clock.
     */
    private long getCurrentTimeMillis() {
        var platformUtils = API.get(PlatformUtils.class);
        if (platformUtils == null) {
            return System.currentTimeMillis();
        }
        return platformUtils.Misc().currentTimeMillis();
    }

    /**
     * Starts a run with the multiplier in effect and passes refreshData as the callback.
     */
    private void startRoadmapRun() {
        var tradeAfkManager = API.get(TradeAfkManager.class);
        if (tradeAfkManager == null) {
            return;
        }
        tradeAfkManager.startRoadmapBlockedRun(getDurationMultiplierPercent(tradeAfkManager), this::refreshData);
    }

    private void finishRoadmapRunNow() {
        var tradeAfkManager = API.get(TradeAfkManager.class);
        if (tradeAfkManager == null) {
            return;
        }
        tradeAfkManager.requestRoadmapRwFinishNow(this::refreshData);
    }

    /**
     * With a locked claim or no manager, it only refreshes, so the card shows the current state
     * instead of collecting.
     */
    private void collectRoadmapRewards() {
        var tradeAfkManager = API.get(TradeAfkManager.class);
        if (tradeAfkManager == null || tradeAfkManager.isRoadmapClaimLocked()) {
            refreshData();
            return;
        }
        tradeAfkManager.collectRoadmapRunRewards(this, this::refreshData);
    }

    /**
     * Returns the cached claim badge state from the last refresh.
     */
    public boolean shouldRecommendClaim() {
        return claimButtonNotificationVisible;
    }

    /**
     * Adds the widget to the rewards row, then sets its payload.
     */
    private void setWidgetData(TradeRoadmapAFKRewardWidget widget, CurrencyPayload payload) {
        rewardsSegment.add(widget);
        widget.setData(payload);
    }

    /**
     * Negative input is clamped to 0, then seconds become milliseconds; for example, 90 becomes
     * 90,000 ms.
     */
    private String formatDuration(int durationSeconds) {
        return CustomDateFormatter.regularTimeFormat(Math.max(0, durationSeconds) * 1000L).toString();
    }

    /**
     * Any roadmap AFK state change rebuilds the card from the manager.
     */
    @EventHandler
    public void onTradeRoadmapAfkStateChangedEvent(TradeRoadmapAfkStateChangedEvent event) {
        refreshData();
    }
}
