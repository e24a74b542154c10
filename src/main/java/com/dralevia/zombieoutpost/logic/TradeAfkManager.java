/*
 * Computes and grants the trade game's idle rewards and runs the roadmap supply-run state machine.
 * For offline rewards, getSecondsPassedOffline measures the time since lastLevelActivity,
 * createLevelPayloadWithoutCoins turns it into a payload and claimReward grants it and resets the
 * timestamps. The supply run's state lives in PlayerLevelData. It goes from READY_TO_START to
 * IN_PROGRESS in startRoadmapBlockedRun. It turns READY_TO_COLLECT once refreshRoadmapCardData
 * sees the end time has passed, or when a matching ad reward arrives. grantRunRewards sets it back
 * to READY_TO_START. Timed and ad transitions and run starts are force-saved and announced with
 * TradeRoadmapAfkStateChangedEvent.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.data.PlayerLevelData;
import com.dralevia.zombieoutpost.data.RoadmapBlockedRunState;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.TradeGeneralBalance;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.TradeRoadmapAfkStateChangedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.SCPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.HerbsFeature;
import com.dralevia.zombieoutpost.logic.tutorial.tutorials.CrewRunTutorial;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

/**
 * Idle earnings of the trade game. Offline time since the last level activity (capped at 2 hours
 * times the offline time booster) pays soft currency plus the per-day AFK yields of the trade
 * balance (shovels, seeds) pro rata over the effective AFK day. While travel is blocked, the
 * roadmap offers a supply run: a crew sent for the run duration times the chosen multiplier (capped),
 * a few times a day, that brings brave coins, shovels and seeds when it returns.
 */
public class TradeAfkManager implements EventListener {

    private static final float SECONDS_PER_HOUR = 3600f;
    /**
     * Used when the balance gives a zero or negative effective day length.
     */
    private static final float DEFAULT_EFFECTIVE_AFK_DAY_HOURS = 14f;
    /**
     * This fallback and the cap below are used only when no AFK balance is loaded.
     */
    private static final float DEFAULT_ROADMAP_RUN_DURATION_HOURS = 2f;
    private static final float DEFAULT_ROADMAP_CAP_HOURS = 8f;
    /**
     * Base of the offline cap, the same 2 hours the offline earnings dialog scales by the booster.
     */
    private static final int BASE_MAX_OFFLINE_SECONDS = 7200;
    /**
     * Compared with the starts counter stored in PlayerLevelData.
     */
    private static final int ROADMAP_DAILY_CREW_SEND_LIMIT = 3;
    /**
     * 100 percent means a run at x1 duration.
     */
    private static final int DEFAULT_DURATION_MULTIPLIER_PERCENT = 100;

    /**
     * One mutable instance returned by every refresh. A caller holding it sees it overwritten by
     * the next refresh, including the refreshes made inside the notification checks.
     */
    private final RoadmapAfkData roadmapAfkData = new RoadmapAfkData();
    /**
     * Scratch value reused by createLevelPayloadWithoutCoins. The payload gets a separate
     * BigNumber set from it, so later calls do not change amounts already handed out.
     */
    private final BigNumber scBuffer = BigNumber.make(0);

    /**
     * True from the moment run rewards go to TransactionManager until its finish callback runs.
     * This blocks a double collect and a second grant from travel.
     */
    private boolean roadmapClaimInProgress;
    /**
     * Kept between requestRoadmapRwFinishNow and the matching ad reward event. A newer request
     * replaces a callback that has not run yet.
     */
    private Runnable pendingFinishNowCallback;

    public TradeAfkManager() {
        // This registration is what makes onAdRewardGranted receive events.
        API.get(EventModule.class).registerEventListener(this);
    }

    /* Offline earnings */

    public int getMaxOfflineRewardSeconds() {
        float mul = API.get(BoosterManager.class).getMulValue(GameParams.MAX_OFFLINE_TIME_MUL.get());
        // Example: a booster value of 1.5 gives 7200 * 1.5 = 10800 seconds, truncated toward zero.
        return (int) (BASE_MAX_OFFLINE_SECONDS * mul);
    }

    /**
     * Whole seconds since the last level activity, between 0 and the offline cap.
     */
    public int getSecondsPassedOffline() {
        long lastActivity = getLevelData().lastLevelActivity;
        // A clock behind the stored activity gives a negative value, which the clamp turns into 0.
        // Example: activity 9000 s ago with a 7200 s cap returns 7200.
        long passed = (now() - lastActivity) / 1000L;
        return (int) Math.max(0L, Math.min(passed, getMaxOfflineRewardSeconds()));
    }

    private float getBraveCoinsForSecond(int tradeLevel) {
        TradeGeneralBalance.AfkBalance afk = getAfkBalance();
        if (afk == null) return 0f;
        float mul = API.get(BoosterManager.class).getMulValue(GameParams.OFFLINE_REV_MUL.get(CustomCurrency.BRAVE_COIN.name()));
        // Only brave coins take the offline revenue booster; seeds and shovels use the plain rate.
        return perDay(afk.getBraveCoinsPerDayFr(), tradeLevel) * mul * getDayToSecond(afk);
    }

    private float getSeedsForSecond(int tradeLevel) {
        TradeGeneralBalance.AfkBalance afk = getAfkBalance();
        if (afk == null) return 0f;
        return perDay(afk.getSeedsPerDayFr(), tradeLevel) * getDayToSecond(afk);
    }

    public float getShovelForSecond(int tradeLevel) {
        TradeGeneralBalance.AfkBalance afk = getAfkBalance();
        if (afk == null) return 0f;
        return perDay(afk.getShovelsPerDayFr(), tradeLevel) * getDayToSecond(afk);
    }

    public int getBraveCoinsForSeconds(int seconds, int tradeLevel) {
        // Negative seconds count as zero and the product is truncated. Example: 0.0278 coins per
        // second over 100 seconds gives 2.
        return (int) (getBraveCoinsForSecond(tradeLevel) * Math.max(0, seconds));
    }

    public int getSeedsForSeconds(int seconds, int tradeLevel) {
        return (int) (getSeedsForSecond(tradeLevel) * Math.max(0, seconds));
    }

    public int getShovelsForSeconds(int seconds, int tradeLevel) {
        return (int) (getShovelForSecond(tradeLevel) * Math.max(0, seconds));
    }

    /**
     * Writes the soft currency earned offline over the given seconds into output.
     */
    public void getScAmount(int seconds, BigNumber output) {
        API.get(BalanceFormulas.class).getOfflineEarnings(seconds, output);
    }

    /**
     * Soft currency plus shovels and seeds (seeds once the herbs feature is active), without brave
     * coins, which come from the roadmap supply run.
     */
    public RewardPayload createLevelPayloadWithoutCoins(int seconds, int tradeLevel) {
        RewardPayload payload = new RewardPayload();
        scBuffer.setZero();
        getScAmount(seconds, scBuffer);
        // Soft currency below one is dropped rather than shown as an empty reward.
        if (scBuffer.compareTo(BigNumber.ONE) >= 0) {
            payload.getRewards().add(new SCPayload(BigNumber.make().set(scBuffer)));
        }
        // addCurrency skips zero amounts, so a short absence can produce a payload with no rewards
        // at all.
        addCurrency(payload, CustomCurrency.LOOT_SHOVEL, getShovelsForSeconds(seconds, tradeLevel));
        if (isHerbsActive()) {
            addCurrency(payload, CustomCurrency.SEED, getSeedsForSeconds(seconds, tradeLevel));
        }
        return payload;
    }

    /**
     * Grants the offline reward and restarts the offline window. onFinish runs once the reward
     * animation ends.
     */
    public void claimReward(RewardPayload payload, Runnable onFinish) {
        PlayerLevelData levelData = getLevelData();
        long now = now();
        // All four timestamps share one now value, so the next offline window and the AFK claim
        // times start together.
        levelData.lastLevelActivity = now;
        levelData.setAfkBraveCoinsLastClaimTimestampMillis(now);
        levelData.setAfkSeedsLastClaimTimestampMillis(now);
        levelData.setAfkShovelsLastClaimTimestampMillis(now);
        payload.setOrigin("trade_afk");
        payload.setOriginType("afk_reward");
        API.get(TransactionManager.class).grantReward(payload, onFinish, false, true);
    }

    /* Roadmap supply run */

    public RoadmapAfkData refreshRoadmapCardData() {
        // The default preview uses x1 duration.
        return refreshRoadmapCardData(DEFAULT_DURATION_MULTIPLIER_PERCENT);
    }

    /**
     * Fills the shared card data: the running run as stored, or, ready to start, a preview of a run
     * with the given duration multiplier. A run whose end has passed turns ready to collect.
     */
    public RoadmapAfkData refreshRoadmapCardData(int durationMultiplierPercent) {
        PlayerLevelData levelData = getLevelData();
        RoadmapBlockedRunState state = getRunState(levelData);
        long now = now();

        // This is the only place a run's timed end is acted on. Until something refreshes, the
        // stored state stays IN_PROGRESS past its end.
        if (state == RoadmapBlockedRunState.IN_PROGRESS && now >= levelData.getRoadmapBlockedRunEndTimestampMillis()) {
            state = RoadmapBlockedRunState.READY_TO_COLLECT;
            levelData.setRoadmapBlockedRunState(state);
            // Saved at once so the transition survives a restart, and the event tells listeners to
            // re-read the card.
            API.get(SaveData.class).forceSave();
            TradeRoadmapAfkStateChangedEvent.fire();
        }

        RoadmapAfkData data = roadmapAfkData;
        data.roadmapBlockedRunState = state;
        if (state == RoadmapBlockedRunState.READY_TO_START) {
            // A preview uses the current level, while a running run uses the level stored at its
            // start, so levelling up mid-run leaves its rewards unchanged.
            data.displayTradeLevel = TradeLevelManager.getCurrentGlobalLevelIndex();
            data.runDurationSeconds = getRunDurationSeconds(durationMultiplierPercent);
            data.elapsedSeconds = 0;
            data.remainingSeconds = data.runDurationSeconds;
            data.runEndTimestampMillis = 0L;
        } else {
            long start = levelData.getRoadmapBlockedRunStartTimestampMillis();
            long end = levelData.getRoadmapBlockedRunEndTimestampMillis();
            data.displayTradeLevel = levelData.getRoadmapBlockedRunTradeLevel();
            // Example: start 1,000 ms, end 7,201,000 ms, now 3,601,000 ms gives duration 7200,
            // elapsed 3600 and remaining 3600. Elapsed is clamped to the run window, and remaining
            // rounds up so it reads 0 only at or after the end.
            data.runDurationSeconds = (int) ((end - start) / 1000L);
            data.elapsedSeconds = (int) (Math.max(0L, Math.min(now, end) - start) / 1000L);
            data.remainingSeconds = (int) Math.ceil(Math.max(0L, end - now) / 1000.0);
            data.runEndTimestampMillis = end;
        }

        // The counts always show the full run's yield, even mid-run; only travel pays a partial
        // share.
        data.braveCoinsCount = getBraveCoinsForSeconds(data.runDurationSeconds, data.displayTradeLevel);
        data.shovelsCount = getShovelsForSeconds(data.runDurationSeconds, data.displayTradeLevel);
        data.seedsCount = isHerbsActive() ? getSeedsForSeconds(data.runDurationSeconds, data.displayTradeLevel) : 0;
        // Unlike addCurrency, the card payloads are filled even when a count is zero.
        setPayload(data.braveCoinsPayload, CustomCurrency.BRAVE_COIN, data.braveCoinsCount);
        setPayload(data.shovelsPayload, CustomCurrency.LOOT_SHOVEL, data.shovelsCount);
        setPayload(data.seedsPayload, CustomCurrency.SEED, data.seedsCount);
        return data;
    }

    public Cost<ICurrency> getRoadmapRwClaimCost() {
        TradeGeneralBalance.AfkBalance afk = getAfkBalance();
        // Null when no balance is loaded; requestRoadmapRwFinishNow and onAdRewardGranted then do
        // nothing.
        return afk == null ? null : afk.getRoadmapRwClaimCost();
    }

    public int getRoadmapDailyCrewSendLimit() {
        return ROADMAP_DAILY_CREW_SEND_LIMIT;
    }

    public int getRoadmapRemainingCrewRunsToday() {
        // Never negative, even if the starts counter exceeds the limit.
        return Math.max(0, getRoadmapDailyCrewSendLimit() - getLevelData().getRoadmapBlockedRunStartsToday());
    }

    /**
     * The first run goes out at x1; the multiplier can be chosen once the crew run tutorial is done.
     */
    public boolean shouldShowRoadmapDurationSelector() {
        return API.get(TutorialFeatureManager.class).isTutorialCompleted(CrewRunTutorial.class);
    }

    /**
     * Locked while the rewards of a run are being granted.
     */
    public boolean isRoadmapClaimLocked() {
        return roadmapClaimInProgress;
    }

    /**
     * A returned crew waits to be collected while the player cannot travel on.
     */
    public boolean shouldShowRoadmapAfkBraveCoinsNotification() {
        return refreshRoadmapCardData().getRoadmapBlockedRunState() == RoadmapBlockedRunState.READY_TO_COLLECT
                && !isRoadmapClaimLocked();
    }

    /**
     * Travel is blocked, no run is out and a crew can still be sent today.
     */
    public boolean shouldShowRoadmapAfkStartNotification() {
        return refreshRoadmapCardData().getRoadmapBlockedRunState() == RoadmapBlockedRunState.READY_TO_START
                && getRoadmapRemainingCrewRunsToday() > 0
                && !(TradeLevelManager.hasEnoughProfitForLevel() && TradeLevelManager.hasEnoughAdventureLevelToTravel());
    }

    public void startRoadmapBlockedRun(int durationMultiplierPercent, Runnable onDone) {
        PlayerLevelData levelData = getLevelData();
        // A run already out or waiting, or an exhausted daily limit, makes this a no-op. onDone
        // still runs so the caller's flow continues.
        if (getRunState(levelData) == RoadmapBlockedRunState.READY_TO_START && getRoadmapRemainingCrewRunsToday() > 0) {
            long now = now();
            levelData.setRoadmapBlockedRunState(RoadmapBlockedRunState.IN_PROGRESS);
            levelData.setRoadmapBlockedRunTradeLevel(TradeLevelManager.getCurrentGlobalLevelIndex());
            levelData.setRoadmapBlockedRunStartTimestampMillis(now);
            // The duration is fixed at start from the chosen multiplier, so later balance changes
            // do not move the end.
            levelData.setRoadmapBlockedRunEndTimestampMillis(now + getRunDurationSeconds(durationMultiplierPercent) * 1000L);
            // Counted at start, so a run that is finished early still uses a daily slot.
            levelData.setRoadmapBlockedRunStartsToday(levelData.getRoadmapBlockedRunStartsToday() + 1);
            API.get(SaveData.class).forceSave();
            TradeRoadmapAfkStateChangedEvent.fire();
        }
        if (onDone != null) onDone.run();
    }

    /**
     * Pays the RW cost; the run finishes when the reward of that cost is granted.
     */
    public void requestRoadmapRwFinishNow(Runnable onDone) {
        Cost<ICurrency> cost = getRoadmapRwClaimCost();
        // With no cost configured or no run out, nothing is paid and onDone runs immediately.
        if (cost == null || getRunState(getLevelData()) != RoadmapBlockedRunState.IN_PROGRESS) {
            if (onDone != null) onDone.run();
            return;
        }
        pendingFinishNowCallback = onDone;
        // The run does not finish here. It waits for an AdRewardGrantedEvent whose placement
        // equals this cost's SKU.
        API.get(SaveData.class).performTransaction(cost, "roadmap_finish_now");
    }

    @EventHandler
    public void onAdRewardGranted(AdRewardGrantedEvent event) {
        Cost<ICurrency> cost = getRoadmapRwClaimCost();
        // Other placements are ignored and leave any pending callback waiting.
        if (cost == null || !event.getPlacement().equals(cost.getSku())) return;

        PlayerLevelData levelData = getLevelData();
        // If the run is no longer in progress when the reward arrives, the state is left alone but
        // the callback still runs.
        if (getRunState(levelData) == RoadmapBlockedRunState.IN_PROGRESS) {
            levelData.setRoadmapBlockedRunEndTimestampMillis(now());
            levelData.setRoadmapBlockedRunState(RoadmapBlockedRunState.READY_TO_COLLECT);
            API.get(SaveData.class).forceSave();
            TradeRoadmapAfkStateChangedEvent.fire();
        }
        // Cleared before running, so a callback that makes a new request does not have its own
        // callback wiped.
        Runnable callback = pendingFinishNowCallback;
        pendingFinishNowCallback = null;
        if (callback != null) callback.run();
    }

    public void collectRoadmapRunRewards(Actor sourceActor, Runnable onDone) {
        RoadmapAfkData data = refreshRoadmapCardData();
        // If the run is not ready or a grant is in flight, only onDone runs.
        if (data.getRoadmapBlockedRunState() != RoadmapBlockedRunState.READY_TO_COLLECT || roadmapClaimInProgress) {
            if (onDone != null) onDone.run();
            return;
        }
        grantRunRewards(data, sourceActor, onDone);
    }

    /**
     * Travelling ends a run that is out: what the crew brought so far (all of it once returned) is
     * granted, then travelNow runs. The button stays disabled until then.
     */
    public void resolveRoadmapRunBeforeTravel(OffsetButton travelButton, Runnable travelNow) {
        RoadmapAfkData data = refreshRoadmapCardData();
        // With no run out, or a grant already in flight, travel goes ahead at once.
        if (data.getRoadmapBlockedRunState() == RoadmapBlockedRunState.READY_TO_START || roadmapClaimInProgress) {
            travelNow.run();
            return;
        }
        if (travelButton != null) travelButton.disable();

        if (data.getRoadmapBlockedRunState() == RoadmapBlockedRunState.IN_PROGRESS) {
            // Partial payout: the full-run counts are replaced by elapsed-time yields. Example:
            // 3600 of 7200 seconds pays about half of each, truncated.
            int elapsed = data.getElapsedSeconds();
            data.braveCoinsCount = getBraveCoinsForSeconds(elapsed, data.displayTradeLevel);
            data.shovelsCount = getShovelsForSeconds(elapsed, data.displayTradeLevel);
            data.seedsCount = isHerbsActive() ? getSeedsForSeconds(elapsed, data.displayTradeLevel) : 0;
        }
        // The travel button doubles as the reward animation's source, and travelNow runs only
        // after the grant finishes.
        grantRunRewards(data, travelButton, travelNow);
    }

    private void grantRunRewards(RoadmapAfkData data, Actor sourceActor, Runnable onDone) {
        RewardPayload payload = new RewardPayload();
        addCurrency(payload, CustomCurrency.BRAVE_COIN, data.braveCoinsCount);
        addCurrency(payload, CustomCurrency.LOOT_SHOVEL, data.shovelsCount);
        addCurrency(payload, CustomCurrency.SEED, data.seedsCount);
        payload.setOrigin("trade_roadmap_afk");
        payload.setOriginType("afk_reward");
        if (sourceActor != null) payload.setSourceActor(sourceActor);

        PlayerLevelData levelData = getLevelData();
        // The state is reset before the grant starts, so a refresh during the animation already
        // sees READY_TO_START and cannot pay the run again.
        levelData.setRoadmapBlockedRunState(RoadmapBlockedRunState.READY_TO_START);
        levelData.setRoadmapBlockedRunTradeLevel(-1);
        levelData.setRoadmapBlockedRunStartTimestampMillis(0L);
        levelData.setRoadmapBlockedRunEndTimestampMillis(0L);
        levelData.setRoadmapAfkLastClaimTimestampMillis(now());

        roadmapClaimInProgress = true;
        // The flag is cleared and the event fired only in the finish callback, so the UI sees the
        // run reopened after the animation ends.
        API.get(TransactionManager.class).grantReward(payload, () -> {
            roadmapClaimInProgress = false;
            TradeRoadmapAfkStateChangedEvent.fire();
            if (onDone != null) onDone.run();
        }, false, true);
    }

    /* Helpers */

    private int getRunDurationSeconds(int durationMultiplierPercent) {
        TradeGeneralBalance.AfkBalance afk = getAfkBalance();
        float baseHours = afk == null ? DEFAULT_ROADMAP_RUN_DURATION_HOURS : afk.getRoadmapBlockedRunDurationHours();
        float capHours = afk == null ? DEFAULT_ROADMAP_CAP_HOURS : afk.getRoadmapBlockedCapHours();
        // A multiplier below 1 percent counts as 1 percent, and the result is capped. Example: 2
        // base hours at 300 percent gives 6 hours, or 21600 seconds. At 500 percent, 10 hours is
        // cut to an 8-hour cap, giving 28800.
        float hours = Math.min(baseHours * Math.max(1, durationMultiplierPercent) / 100f, capHours);
        return (int) (hours * SECONDS_PER_HOUR);
    }

    private static RoadmapBlockedRunState getRunState(PlayerLevelData levelData) {
        RoadmapBlockedRunState state = levelData.getRoadmapBlockedRunState();
        // A save with no stored state reads as ready to start.
        return state == null ? RoadmapBlockedRunState.READY_TO_START : state;
    }

    private static float perDay(Formula formula, int tradeLevel) {
        // Sets the TL variable on the shared Formula object before each evaluation, so every call
        // overwrites the previous level.
        return formula.setVariable("TL", tradeLevel).evaluateToFloat();
    }

    /**
     * Per-day yields accrue over the effective AFK day, 14 hours unless the balance says otherwise.
     */
    private static float getDayToSecond(TradeGeneralBalance.AfkBalance afk) {
        float hours = afk.getEffectiveAfkDayHours();
        if (hours <= 0f) hours = DEFAULT_EFFECTIVE_AFK_DAY_HOURS;
        // Example: 14 hours gives 1/50400 per second, so a per-day yield is earned in full over 14
        // hours away, not 24.
        return 1f / (hours * SECONDS_PER_HOUR);
    }

    private static void addCurrency(RewardPayload payload, CustomCurrency currency, int amount) {
        // Zero and negative amounts add nothing to the payload.
        if (amount <= 0) return;
        CurrencyPayload currencyPayload = new CurrencyPayload();
        setPayload(currencyPayload, currency, amount);
        payload.getRewards().add(currencyPayload);
    }

    private static void setPayload(CurrencyPayload payload, CustomCurrency currency, int amount) {
        payload.setType(currency);
        payload.setCurrencyAmount(amount);
    }

    private static boolean isHerbsActive() {
        // Seeds are counted only while the herbs feature is ACTIVE.
        return API.get(TutorialFeatureManager.class).getFeature(HerbsFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE;
    }

    private static TradeGeneralBalance.AfkBalance getAfkBalance() {
        TradeGeneralBalance balance = GameData.get().getTradeGeneralBalanceData();
        return balance == null ? null : balance.getAfk();
    }

    private static PlayerLevelData getLevelData() {
        return API.get(SaveData.class).get().getMainGameLevelData();
    }

    private static long now() {
        // Platform wall clock; changing the device time shifts both the offline window and the run
        // timers.
        return API.get(PlatformUtils.class).Misc().currentTimeMillis();
    }
}
