/*
 * Drives the scavenger that visits the trade screen. Game ticks count down a field-based arrival
 * clock; when it expires, a reward is prepared and shown at once if the trade layout is
 * unobstructed, or else queued until navigation, a closing page, dialog or custom screen, or a
 * later tick finds a free moment. Three fields hold the shared state: the countdown (positive
 * means running), the queued-but-unseen flag, and the visible-cycle flag, which lasts only while
 * the leave timer runs. Each claim raises a stored cooldown step, and reaching the maximum starts
 * a big cooldown timer, during which rewards come from the cooldown variant. On global level 1,
 * regular scheduling waits until level progress crosses a fraction threshold, which triggers one
 * spawn per session.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.ScavengerLeftEvent;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.TimedOfferOfferedRewardEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.misc.TradeScavengerReward;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.ScavengerButton;
import com.dralevia.zombieoutpost.ui.main.layouts.AUILayout;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

/**
 * The reward object is created once here and reused for every visit; each arrival regenerates its
 * contents rather than replacing it.
 */
public class MainScavengerScheduler extends AScavengerScheduler<TradeScavengerReward> {

    /**
     * Fractions of the level's maximum progress: 0.25 means a quarter of the bar must be filled
     * before the level-one spawn.
     */
    private static final float LEVEL_ONE_THRESHOLD_DEFAULT = 0.25f;
    /**
     * Used instead of the default while the timer under the profit booster key is active, so
     * boosted play needs half the bar.
     */
    private static final float LEVEL_ONE_THRESHOLD_WITH_PROFIT_BOOST = 0.5f;
    private static final String RW_PROFIT_BOOSTER_TIMER_KEY = "rw-profit-booster";
    /**
     * Sentinel for an idle clock; isArrivalCountdownActive tests for strictly positive, so this
     * value and zero both read as inactive.
     */
    private static final float NO_ACTIVE_ARRIVAL_COUNTDOWN = -1f;
    private static final boolean TRACE_ENABLED = true;

    private float arrivalCountdownSeconds = NO_ACTIVE_ARRIVAL_COUNTDOWN;
    /**
     * Ten-second bucket of the countdown last written to the trace; MIN_VALUE makes the first tick
     * after a (re)start always log.
     */
    private int lastLoggedArrivalBucket = Integer.MIN_VALUE;
    /**
     * Held only in memory, so it starts false on each run; only resetMainTradeState clears it
     * otherwise.
     */
    private boolean levelOneThresholdSpawnHandledThisSession;
    /**
     * True when a reward has been prepared but could not be shown; schedule and scheduleIfNeeded
     * do nothing while it is set.
     */
    private boolean queuedUnseenScavenger;
    /**
     * True from a successful show until the leave timer stops; syncVisibleCycleState clears it
     * lazily when it is read.
     */
    private boolean visibleScavengerCycleActive;
    /**
     * Last blocked-reason messages, kept so a reason that persists across many ticks is logged
     * only once.
     */
    private String lastBlockedShowTrace;
    private String lastBlockedAdvanceTrace;

    public MainScavengerScheduler() {
        super(new TradeScavengerReward());
        scavengerData.setArriveTimerKey("main-scavenger-arrive");
        scavengerData.setLeaveTimerKey("main-scavenger-leave");
        scavengerData.setCooldownResetKey("main-scavenger-cooldown-reset");
        scavengerData.setCooldownArriveTimerKey("main-scavenger-cooldown-arrive");
        scavengerData.setCooldownTimerKey("main-scavenger-cooldown");
        // Durations, the maximum cooldown step and both feature switches come from remote config,
        // so they are fixed for this instance's lifetime.
        scavengerData.setCooldownDuration(API.get(PlatformUtils.class).Firebase().getRCInt("scavenger_cooldown_time"));
        scavengerData.setArriveDuration(API.get(PlatformUtils.class).Firebase().getRCInt("scavenger_arrive_delay_seconds"));
        scavengerData.setLeaveDuration(API.get(PlatformUtils.class).Firebase().getRCInt("scavenger_leave_timer_seconds"));
        scavengerData.setCooldownResetDuration(API.get(PlatformUtils.class).Firebase().getRCInt("scavenger_limit_reset_time"));
        scavengerData.setMaxCooldownStep(API.get(PlatformUtils.class).Firebase().getRCInt("scavenger_cooldown_max_step"));
        scavengerData.setCooldownFeatureEnabled(API.get(PlatformUtils.class).Firebase().getRCBoolean("feature_scavenger_limit_on"));
        scavengerData.setCooldownScreenEnabled(API.get(PlatformUtils.class).Firebase().getRCBoolean("feature_scavenger_cooldown_screen_on"));
    }

    @Override
    protected boolean isAllowed() {
        // The base class gates on the same checks used before every show, so both paths agree on
        // when a scavenger may appear.
        return canShowNow();
    }

    public boolean isInCooldown() {
        TimerManager timerManager = API.get(TimerManager.class);
        return timerManager.isTimerActive(scavengerData.getCooldownTimerKey());
    }

    @Override
    protected boolean isNavigationStateValid() {
        return API.get(Navigation.class).getState() == Navigation.NavigationState.TRADE;
    }

    @Override
    protected boolean hasPendingScavenger() {
        // Synced first so an expired leave timer does not keep reporting a pending scavenger.
        syncVisibleCycleState();
        // Widens the base's check to include a queued reward and a running visible cycle, not just
        // a scavenger already on screen.
        return super.hasPendingScavenger() || queuedUnseenScavenger || visibleScavengerCycleActive;
    }

    @Override
    protected boolean isSpawnMomentValid() {
        // Pooled number; it must be freed before returning, so the comparison result is stored
        // first. A spawn is valid only when base earnings are strictly above zero.
        BigNumber moneyPool = BigNumber.pool();
        API.get(BalanceFormulas.class).getBaseEarnings(moneyPool);
        boolean positive = moneyPool.compareTo(BigNumber.ZERO) > 0;
        moneyPool.free();
        return positive;
    }

    @Override
    public void setCooldownStep(int step) {
        // Stored in save data; onClaim persists it by calling save.
        API.get(SaveData.class).get().setScavengerCooldownStep(step);
    }

    @Override
    public int getCooldownStep() {
        return API.get(SaveData.class).get().getScavengerCooldownStep();
    }

    @Override
    public ScavengerButton getButton() {
        return GameUI.get().getTradeUILayout().getScavengerButton();
    }

    @Override
    public void schedule(float coefficient) {
        SaveData saveData = API.get(SaveData.class);
        // Below level 1 nothing is scheduled at all.
        if (saveData.get().globalLevel < 1) return;

        if (isLevelOneThresholdGateBlocked(saveData)) {
            return;
        }

        if (queuedUnseenScavenger) {
            return;
        }

        // A scavenger is on screen that this scheduler is not tracking as a visible cycle, so no
        // new arrival is started over it. During a tracked visible cycle the check passes, which
        // is how showPreparedScavengerNow lines up the next arrival.
        if (super.hasPendingScavenger() && !hasVisibleScavengerCycle()) {
            return;
        }

        // Keeps a running countdown from being restarted and losing its progress.
        if (isArrivalCountdownActive()) {
            return;
        }

        // Removes any timers still running under the arrive and cooldown-arrive keys so only the
        // field countdown decides arrival.
        removeLegacyArrivalTimers();

        // During the big cooldown, arrivals continue only when the cooldown screen is on; those
        // visits then get the cooldown reward.
        if (isInCooldown()) {
            if (scavengerData.isCooldownScreenEnabled()) {
                startArrivalCountdown(coefficient);
            } else {
                trace("schedule ignored during cooldown because cooldown screen is disabled");
            }
            return;
        }

        boolean cooldownFeatureEnabled = scavengerData.isCooldownFeatureEnabled();
        int maxCooldownStep = scavengerData.getMaxCooldownStep();

        int cooldownStep = getCooldownStep();
        // Example: with max step 3 and a stored step of 3, the step goes back to 0 and the
        // cooldown timer starts before any countdown.
        if (cooldownFeatureEnabled && cooldownStep >= maxCooldownStep) {
            // max step reached: start the big cooldown
            setCooldownStep(0);
            startBigCooldown();
            trace("schedule entered big cooldown and reset step");

            // With the cooldown screen off, no countdown runs; the cooldown timer's finish event
            // reschedules later.
            if (scavengerData.isCooldownScreenEnabled()) {
                startArrivalCountdown(coefficient);
            }
        } else {
            startArrivalCountdown(coefficient);
        }
    }

    @Override
    public void scheduleIfNeeded() {
        // The level-one spawn takes priority; it returns true when it showed or queued a
        // scavenger.
        if (tryTriggerLevelOneThresholdSpawn()) {
            return;
        }

        if (queuedUnseenScavenger) {
            return;
        }

        if (super.hasPendingScavenger() && !hasVisibleScavengerCycle()) {
            return;
        }

        if (isArrivalCountdownActive()) {
            return;
        }

        schedule();
    }

    @Override
    public void spawn() {
        // A forced spawn with no positive earnings falls back to normal scheduling instead of
        // showing an empty offer.
        if (!isSpawnMomentValid()) {
            trace("force spawn rejected because spawn moment is invalid; rescheduling");
            schedule();
            return;
        }

        // All cycle state and any on-screen scavenger are cleared before a fresh reward is
        // prepared.
        clearArrivalCountdown();
        queuedUnseenScavenger = false;
        visibleScavengerCycleActive = false;

        TimerManager timerManager = API.get(TimerManager.class);
        removeTimerIfActive(timerManager, scavengerData.getLeaveTimerKey());

        World world = API.get(World.class);
        world.getPeopleSystem().kickScavenger();

        prepareRewardForCurrentState();
        trace("force spawn prepared reward");
        // All four flags are true for a new visit: track the reward, start the leave timer,
        // schedule the next arrival, fire the offer event. If the screen is busy, the reward waits
        // in the queue.
        if (!showPreparedScavengerNow(true, true, true, true)) {
            queuePreparedScavenger();
        }
    }

    @Override
    public void onClaim() {
        // The step advances only with the feature on and outside cooldown. Example: max 3 and a
        // stored step of 2 gives 3, which resets to 0 and starts the cooldown.
        if (scavengerData.isCooldownFeatureEnabled() && !isInCooldown()) {
            // we are in normal state
            int cooldownStep = getCooldownStep();
            cooldownStep++;
            setCooldownStep(cooldownStep);

            if (cooldownStep >= scavengerData.getMaxCooldownStep()) {
                // max step reached: start the big cooldown
                setCooldownStep(0);
                startBigCooldown();
                trace("claim reached max cooldown step and started big cooldown");

                // With no cooldown screen, the clock is stopped here so the next arrival waits for
                // the cooldown finish event.
                if (!scavengerData.isCooldownScreenEnabled()) {
                    clearArrivalCountdown();
                }
            }
        }

        trace("claim accepted; kicking active scavenger");
        // Kicked after the step update, so the scheduling inside kick already sees the cooldown.
        kick();

        // save
        SaveData saveData = API.get(SaveData.class);
        saveData.save();
    }

    @Override
    public void kick() {
        // Ends the cycle: flags are cleared, the leave timer is removed, the scavenger leaves,
        // scheduling resumes if needed, and listeners are told.
        queuedUnseenScavenger = false;
        visibleScavengerCycleActive = false;
        clearBlockedShowTrace();

        TimerManager timerManager = API.get(TimerManager.class);
        removeTimerIfActive(timerManager, scavengerData.getLeaveTimerKey());

        World world = API.get(World.class);
        world.getPeopleSystem().kickScavenger();

        // The countdown is often already running because showing the scavenger started the next
        // arrival.
        if (!isArrivalCountdownActive()) {
            scheduleIfNeeded();
        }
        trace("kicked scavenger");
        ScavengerLeftEvent.fire();
    }

    /**
     * Also clears the session's level-one flag, the cooldown timer and the step; it does not start
     * a new arrival by itself.
     */
    public void resetMainTradeState() {
        clearArrivalCountdown();
        queuedUnseenScavenger = false;
        visibleScavengerCycleActive = false;
        levelOneThresholdSpawnHandledThisSession = false;

        TimerManager timerManager = API.get(TimerManager.class);
        removeLegacyArrivalTimers();
        removeTimerIfActive(timerManager, scavengerData.getLeaveTimerKey());
        removeTimerIfActive(timerManager, scavengerData.getCooldownTimerKey());

        setCooldownStep(0);

        clearBlockedShowTrace();
        World world = API.get(World.class);
        world.getPeopleSystem().kickScavenger();
        trace("reset main trade scavenger state");
        ScavengerLeftEvent.fire();
    }

    @EventHandler
    public void onSlotUnlockedThresholdCheck(SlotUnlocked slotUnlockedEvent) {
        // Slot and booster changes can push progress past the level-one threshold; otherwise any
        // pending, queued or visible reward is recomputed.
        if (tryTriggerLevelOneThresholdSpawn()) {
            return;
        }
        reevaluatePreparedRewardIfNeeded();
    }

    @EventHandler
    public void onSlotUpgradedThresholdCheck(SlotUpgraded slotUpgradedEvent) {
        if (tryTriggerLevelOneThresholdSpawn()) {
            return;
        }
        reevaluatePreparedRewardIfNeeded();
    }

    @EventHandler
    public void onBoosterMultipliersUpdated(BoosterMultipliersUpdated boosterMultipliersUpdated) {
        if (tryTriggerLevelOneThresholdSpawn()) {
            return;
        }
        reevaluatePreparedRewardIfNeeded();
    }

    @EventHandler
    public void onNavigationCompletedEvent(NavigationCompletedEvent event) {
        // Only arriving at the trade screen matters here.
        if (event.getState() != Navigation.NavigationState.TRADE) return;

        trace("navigation completed to trade");
        if (tryTriggerLevelOneThresholdSpawn()) {
            return;
        }
        // A queued scavenger is shown, or a visible one whose actor is missing is put back, before
        // any new scheduling.
        if (tryShowQueuedOrRestoreScavenger("navigation-completed")) {
            return;
        }

        scheduleIfNeeded();
    }

    @EventHandler
    public void onGameTickEvent(GameTickEvent tickEvent) {
        // Each tick first retries a queued or missing visible scavenger; a successful show skips
        // the clock for that tick.
        if (tryShowQueuedOrRestoreScavenger("tick")) {
            return;
        }

        if (canAdvanceArrivalClock() && isArrivalCountdownActive()) {
            clearBlockedAdvanceTrace();
            // Example: with 30 s left and a delta of 0.016 s per tick, the clock reaches zero
            // after about 1875 unpaused ticks.
            arrivalCountdownSeconds -= tickEvent.delta;
            traceArrivalProgress();
            if (arrivalCountdownSeconds > 0f) {
                return;
            }

            // Cleared before the spawn check so the scheduleIfNeeded below can start a new
            // countdown, since it returns while one is active.
            clearArrivalCountdown();
            if (!isSpawnMomentValid()) {
                trace("arrival matured but spawn moment is invalid; rescheduling");
                scheduleIfNeeded();
                return;
            }
            trace("arrival matured; preparing reward");
            prepareRewardForCurrentState();
            if (!showPreparedScavengerNow(true, true, true, true)) {
                queuePreparedScavenger();
            }
            return;
        }

        // A paused countdown logs its blocking reason, once per distinct reason.
        if (isArrivalCountdownActive()) {
            traceBlockedAdvance();
        }
    }

    @EventHandler
    public void onPageClosedEvent(PageClosedEvent pageClosedEvent) {
        // Closing any page, dialog or custom screen may free the trade layout, so each close
        // retries the show.
        tryShowQueuedOrRestoreScavenger("page-closed:" + pageClosedEvent.getAClass().getSimpleName());
    }

    @EventHandler
    public void onDialogClosedEvent(DialogClosed dialogClosed) {
        tryShowQueuedOrRestoreScavenger("dialog-closed:" + dialogClosed.getAClass().getSimpleName());
    }

    @EventHandler
    public void onCustomScreenClosedEvent(CustomScreenClosedEvent event) {
        tryShowQueuedOrRestoreScavenger("custom-screen-closed:" + event.getAClass().getSimpleName());
    }

    /**
     * Returns true when it consumed the trigger by showing or queuing a scavenger; callers then
     * skip their own handling.
     */
    public boolean tryTriggerLevelOneThresholdSpawn() {
        if (!shouldTriggerLevelOneThresholdSpawn()) {
            return false;
        }

        // Never stacks on a queued or visible scavenger; the spawn is retried on a later trigger.
        if (queuedUnseenScavenger || hasVisibleScavengerCycle()) {
            return false;
        }

        if (!isSpawnMomentValid()) {
            return false;
        }

        clearArrivalCountdown();
        removeLegacyArrivalTimers();
        // Marked handled before showing, because the schedule(1f) called from the show would
        // otherwise still be blocked by the level-one gate.
        levelOneThresholdSpawnHandledThisSession = true;
        trace("level one threshold scavenger prepared");
        prepareRewardForCurrentState();
        if (!showPreparedScavengerNow(true, true, true, true)) {
            queuePreparedScavenger();
        }
        return true;
    }

    private boolean shouldTriggerLevelOneThresholdSpawn() {
        SaveData saveData = API.get(SaveData.class);
        // Applies to level 1 exactly; other levels never use the threshold spawn.
        if (saveData.get().globalLevel != 1) return false;
        if (levelOneThresholdSpawnHandledThisSession) return false;
        return hasPassedLevelOneSpawnThreshold(saveData);
    }

    // on level one, regular scheduling waits until the progress threshold spawn has happened
    private boolean isLevelOneThresholdGateBlocked(SaveData saveData) {
        if (saveData.get().globalLevel != 1) return false;
        if (levelOneThresholdSpawnHandledThisSession) return false;
        return !hasPassedLevelOneSpawnThreshold(saveData);
    }

    private boolean hasPassedLevelOneSpawnThreshold(SaveData saveData) {
        int maxProgress = saveData.getLevelProgressMax();
        // Guards the division below against a zero or negative maximum.
        if (maxProgress <= 0) return false;

        // Example: 30 of 100 gives 0.3, which passes the default 0.25 but not the boosted 0.5.
        float progress = (float) saveData.get().getMainGameLevelData().getLevelProgressCurr() / (float) maxProgress;
        return progress >= getLevelOneSpawnThreshold();
    }

    private float getLevelOneSpawnThreshold() {
        TimerManager timerManager = API.get(TimerManager.class);
        if (timerManager.isTimerActive(RW_PROFIT_BOOSTER_TIMER_KEY)) {
            return LEVEL_ONE_THRESHOLD_WITH_PROFIT_BOOST;
        }

        return LEVEL_ONE_THRESHOLD_DEFAULT;
    }

    private boolean canAdvanceArrivalClock() {
        return getCannotAdvanceReason() == null;
    }

    /**
     * Returns null when the clock may run, or else the first blocking reason. Leaving for or being
     * in the ASM state always pauses; trade, an open looting page, home and farm allow it; any
     * other state pauses.
     */
    private String getCannotAdvanceReason() {
        GameLogic gameLogic = API.get(GameLogic.class);
        if (!gameLogic.getGameLogicFlags().isScavengerAllowed()) {
            return "scavengerAllowed=false";
        }

        Navigation navigation = API.get(Navigation.class);
        if (navigation.getInProgressNavigatingTo() == Navigation.NavigationState.ASM) {
            return "navigatingTo=ASM";
        }

        if (navigation.getState() == Navigation.NavigationState.ASM) {
            return "navigationState=ASM";
        }

        if (navigation.getState() == Navigation.NavigationState.TRADE) {
            return null;
        }

        if (PageManager.isOpen(LootingPage.class)) {
            return null;
        }

        if (navigation.getState() == Navigation.NavigationState.HOME || navigation.getState() == Navigation.NavigationState.FARM) {
            return null;
        }

        return "inactiveState=" + navigation.getState();
    }

    private boolean canShowNow() {
        return getCannotShowReason() == null;
    }

    /**
     * Checked in order and the first failure is returned; null means the scavenger can appear on
     * the bare trade layout right now.
     */
    private String getCannotShowReason() {
        GameLogic gameLogic = API.get(GameLogic.class);
        if (!gameLogic.getGameLogicFlags().isScavengerAllowed()) {
            return "scavengerAllowed=false";
        }

        if (!GameUI.get().isTradeLayout()) {
            return "tradeLayoutInactive";
        }

        AUILayout mainLayout = GameUI.getCurrentMainUILayout();
        if (mainLayout == null) {
            return "currentMainUILayout=null";
        }

        Actor currentPage = mainLayout.getPageCell().getActor();
        // A page shown over the trade layout replaces the main layout in the page cell, so any
        // other actor there blocks the show.
        if (currentPage != mainLayout.getMainLayout()) {
            return "visiblePageActor=" + (currentPage == null ? "null" : currentPage.getClass().getSimpleName());
        }

        if (DialogManager.isAnyOpen()) {
            return "dialogOpen";
        }

        if (CustomScreenManager.isAnyOpen()) {
            return "customScreenOpen";
        }

        // Uses the base check, not the widened override, so a queued or visible-cycle flag alone
        // does not block the show.
        if (super.hasPendingScavenger()) {
            return "scavengerActorAlreadyPresent";
        }

        if (gameLogic.getScavengerScreen() == null) {
            return "scavengerScreen=null";
        }

        return null;
    }

    private boolean tryShowQueuedOrRestoreScavenger(String source) {
        // A queued scavenger is a new visit and gets the full set of show side effects.
        if (queuedUnseenScavenger) {
            boolean shown = showPreparedScavengerNow(true, true, true, true);
            if (shown) {
                trace("queued scavenger appeared from " + source);
            }
            return shown;
        }

        return restoreVisibleScavenger(source);
    }

    private boolean restoreVisibleScavenger(String source) {
        // Restores only while the leave timer keeps the cycle alive and the base reports no
        // scavenger present.
        if (!hasVisibleScavengerCycle()) {
            return false;
        }

        if (super.hasPendingScavenger()) {
            return false;
        }

        // All flags false: the existing reward and leave timer are reused, and no tracking,
        // scheduling or offer event repeats.
        boolean shown = showPreparedScavengerNow(false, false, false, false);
        if (shown) {
            trace("restored visible scavenger from " + source);
        }
        return shown;
    }

    private boolean showPreparedScavengerNow(boolean trackReward, boolean startLeaveTimer, boolean scheduleNextArrival, boolean fireOfferEvent) {
        String cannotShowReason = getCannotShowReason();
        if (cannotShowReason != null) {
            traceBlockedShow(cannotShowReason);
            return false;
        }

        // Amounts are recomputed at show time, since conditions may have changed while the reward
        // was queued.
        reward.reEvaluateAmounts();

        TimerManager timerManager = API.get(TimerManager.class);
        if (startLeaveTimer) {
            // Restarts the leave timer at full duration.
            removeTimerIfActive(timerManager, scavengerData.getLeaveTimerKey());
            timerManager.startTimer(scavengerData.getLeaveTimerKey(), scavengerData.getLeaveDuration(), false);
        }

        // Flags are set before schedule(1f) below so that, with the scavenger now on screen,
        // schedule sees a tracked visible cycle and does not bail out.
        queuedUnseenScavenger = false;
        visibleScavengerCycleActive = true;
        clearBlockedShowTrace();

        ScavengerButton button = getButton();
        button.getList().removeButton(button, false);

        GameLogic gameLogic = API.get(GameLogic.class);
        gameLogic.getScavengerScreen().setData(reward);

        showPreparedRewardScavenger(trackReward);

        if (scheduleNextArrival) {
            // Cleared first because schedule returns while a countdown runs; a coefficient of 1
            // gives the full arrive duration.
            clearArrivalCountdown();
            schedule(1f);
        }

        if (fireOfferEvent) {
            TimedOfferOfferedRewardEvent.fire(reward.getFirstScAmount(), "scavenger");
        }

        trace("appeared track=" + trackReward + " startLeaveTimer=" + startLeaveTimer + " scheduleNextArrival=" + scheduleNextArrival + " hc=" + reward.getHcAmount());
        return true;
    }

    private void prepareRewardForCurrentState() {
        // Visits that occur during the big cooldown use the cooldown reward variant.
        if (isInCooldown()) {
            reward.generateInCooldown();
            return;
        }

        reward.generate();
    }

    private void queuePreparedScavenger() {
        // No arrival runs while a reward waits; the queue is emptied only by showing it, spawn,
        // kick or reset.
        clearArrivalCountdown();
        queuedUnseenScavenger = true;
        visibleScavengerCycleActive = false;
        trace("queued unseen scavenger");
    }

    private void reevaluatePreparedRewardIfNeeded() {
        // Does nothing when no scavenger is pending, queued or visible.
        if (!super.hasPendingScavenger() && !queuedUnseenScavenger && !hasVisibleScavengerCycle()) {
            return;
        }

        reevaluateData();
        trace("reevaluated active scavenger reward");
    }

    private boolean hasVisibleScavengerCycle() {
        syncVisibleCycleState();
        return visibleScavengerCycleActive;
    }

    private void syncVisibleCycleState() {
        // The visible cycle has no explicit end call; it ends whenever the leave timer is found
        // inactive.
        if (!visibleScavengerCycleActive) return;

        TimerManager timerManager = API.get(TimerManager.class);
        if (!timerManager.isTimerActive(scavengerData.getLeaveTimerKey())) {
            visibleScavengerCycleActive = false;
        }
    }

    private boolean isArrivalCountdownActive() {
        return arrivalCountdownSeconds > 0f;
    }

    private void startArrivalCountdown(float coefficient) {
        // Example: an arrive duration of 60 with coefficient 0.5 gives 30 s. A result of zero or
        // less leaves the clock inactive, so nothing would arrive.
        arrivalCountdownSeconds = coefficient * scavengerData.getArriveDuration();
        lastLoggedArrivalBucket = Integer.MIN_VALUE;
        clearBlockedAdvanceTrace();
        trace("scheduled arrival countdown for " + arrivalCountdownSeconds + "s");
    }

    private void clearArrivalCountdown() {
        arrivalCountdownSeconds = NO_ACTIVE_ARRIVAL_COUNTDOWN;
        lastLoggedArrivalBucket = Integer.MIN_VALUE;
        clearBlockedAdvanceTrace();
    }

    private void removeLegacyArrivalTimers() {
        TimerManager timerManager = API.get(TimerManager.class);
        removeTimerIfActive(timerManager, scavengerData.getArriveTimerKey());
        removeTimerIfActive(timerManager, scavengerData.getCooldownArriveTimerKey());
    }

    private void startBigCooldown() {
        TimerManager timerManager = API.get(TimerManager.class);
        timerManager.startTimer(scavengerData.getCooldownTimerKey(), scavengerData.getCooldownDuration(), false);
    }

    private void removeTimerIfActive(TimerManager timerManager, String key) {
        if (timerManager.isTimerActive(key)) {
            timerManager.removeTimer(key);
        }
    }

    @EventHandler
    @Override
    public void onTimerFinishedEvent(TimerFinishedEvent event) {

        String key = event.key;
        // Timers under the arrive keys are no longer used to spawn; their expiry only clears them.
        if (key.equals(scavengerData.getArriveTimerKey()) || key.equals(scavengerData.getCooldownArriveTimerKey())) {
            removeLegacyArrivalTimers();
        } else if (key.equals(scavengerData.getCooldownTimerKey())) {
            // we come outside of cooldown
            setCooldownStep(0);
            trace("big cooldown finished");

            if (!queuedUnseenScavenger && !isArrivalCountdownActive()) {
                scheduleIfNeeded();
            }
        } else if (key.equals(scavengerData.getLeaveTimerKey())) {
            trace("leave timer finished");
            // Leave expiry ends the visit; kick then schedules the next arrival if none is
            // running.
            kick();

        } else if (key.equals(scavengerData.getCooldownResetKey())) {
            if (scavengerData.isCooldownFeatureEnabled()) {
                // The step is zeroed periodically, and the reset timer is restarted so the cycle
                // repeats.
                setCooldownStep(0);
                // again start the timer
                startCooldownResetTimer();
            }
        }
    }

    @Override
    protected boolean shouldReevaluateActiveReward() {
        // Disables the base class's reevaluation; this class recomputes amounts at show time and
        // on slot and booster events.
        return false;
    }

    /**
     * Logs only when the reason changes; a successful show clears the memory so the next block is
     * logged again.
     */
    private void traceBlockedShow(String reason) {
        if (!TRACE_ENABLED) return;
        if (reason == null) {
            clearBlockedShowTrace();
            return;
        }

        String trace = "show blocked: " + reason;
        if (trace.equals(lastBlockedShowTrace)) {
            return;
        }

        lastBlockedShowTrace = trace;
        trace(trace);
    }

    private void clearBlockedShowTrace() {
        lastBlockedShowTrace = null;
    }

    private void traceBlockedAdvance() {
        if (!TRACE_ENABLED) return;

        String reason = getCannotAdvanceReason();
        if (reason == null) {
            clearBlockedAdvanceTrace();
            return;
        }

        String trace = "arrival countdown paused: " + reason;
        if (trace.equals(lastBlockedAdvanceTrace)) {
            return;
        }

        lastBlockedAdvanceTrace = trace;
        trace(trace);
    }

    private void clearBlockedAdvanceTrace() {
        lastBlockedAdvanceTrace = null;
    }

    private void traceArrivalProgress() {
        if (!TRACE_ENABLED) return;
        if (arrivalCountdownSeconds <= 0f) return;

        // Example: 35.2 s falls in bucket 3, so progress is logged about once per ten seconds of
        // countdown.
        int currentBucket = (int) Math.floor(arrivalCountdownSeconds / 10f);
        if (currentBucket == lastLoggedArrivalBucket) return;

        lastLoggedArrivalBucket = currentBucket;
        trace("arrival countdown now at " + arrivalCountdownSeconds + "s");
    }

    private void trace(String message) {
        if (!TRACE_ENABLED) return;
        // Every message carries a fixed prefix so scheduler output can be filtered from the rest
        // of the standard output.
        System.out.println("[trade-scavenger] " + message);
    }
}
