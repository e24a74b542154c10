/*
 * Runs a timed fight-speed boost for live fights and mirrors it into the LFSpeedManager it is
 * given. The TimerManager timer under TIMER_KEY is the source of truth. syncBoostFromTimer copies
 * the timer's remaining seconds and the configured multiplier into the speed manager, or removes
 * the boost when no time is left. That sync runs after activation, on core-data-ready, on game
 * resume, on live-fight page open, on timer update or finish for this key, and once per second of
 * game ticks. Activation is paid as a rewarded-video cost through SaveData, or triggered by a
 * granted ad reward matching the SKU.
 */
package com.dralevia.zombieoutpost.logic.livefight.boost;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.SubCost;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.events.list.TimerUpdatedEvent;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MiscConfigsData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.LFSpeedManager;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPageOpenedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.LFSpeedBoostNotificationProvider;

public class LFFightSpeedBoostManager implements EventListener {
	public static final String BOOST_KEY = "lf-fight-speed-boost";
	/**
	 * The timer and the speed boost share one key, which is why the timer events below are matched
	 * against BOOST_KEY.
	 */
	public static final String TIMER_KEY = BOOST_KEY;

	private static final String AD_UNIT_IDENTIFIER = "BOOST";
	private static final String SKU = "lf_fight_speed_boost";
	private static final String COST_COOLDOWN_KEY = "lf-fight-speed-boost-cooldown";
	private static final String COST_IDENTIFIER = "lf-fight-speed-boost-limit";
	/**
	 * The game-tick sync period, measured in seconds of accumulated frame delta.
	 */
	private static final float SYNC_INTERVAL_SECONDS = 1f;

	private final LFTimedBoostRowData rowWidgetData = new LFTimedBoostRowData() {
		@Override public Drawable getIconDrawable () {
			return Resources.getDrawable("ui-icon-boosts-fighting-speed");
		}

		@Override public String getTitleKey () {
			return I18NKeys.FIGHTING_SPEED.getKey();
		}

		@Override public String getDescriptionKey () {
			return I18NKeys.RUNNING_FIGHTING_SPEED_BOOST_DIALOG_DESC.getKey();
		}

		@Override public Cost<ICurrency> getButtonCost () {
			return getSharedCost();
		}

		@Override public Class<? extends ANotificationProvider> getNotificationProvider () {
			return LFSpeedBoostNotificationProvider.class;
		}

		@Override public Runnable getOnClick () {
			return () -> {
				if (!canActivate()) {
					return;
				}
				requestActivate();
			};
		}

		@Override public void updateDescription (ILabel label) {
			float multiplier = Math.round(getBoostMul() * 10f) / 10f;
			String multiplierText;
			int integerMultiplier = (int)multiplier;
			// Rounds to one decimal as in the looting boost: 1.5 stays "1.5" and 3.0 shows as "3".
			if (multiplier == integerMultiplier) {
				multiplierText = String.valueOf(integerMultiplier);
			} else {
				multiplierText = String.valueOf(multiplier);
			}
			// Takes only two format arguments here: the multiplier text and the whole minutes per
			// activation.
			label.format(
				multiplierText,
				Math.round(getDurationMinutes())
			);
		}

		@Override public CharSequence getAdditionalButtonText () {
			// Uses the full minutes per activation rather than the capped grant, so near the
			// maximum the text can show more time than an activation would add.
			return MiscUtils.append(
				"+",
				MiscUtils.formatSeconds((int)(getDurationMinutes() * 60f)).toString()
			);
		}

		@Override public boolean isActive () {
			return LFFightSpeedBoostManager.this.isActive();
		}

		@Override public float getRemainingSeconds () {
			return LFFightSpeedBoostManager.this.getRemainingSeconds();
		}

		@Override public float getMaxSeconds () {
			return getMaxDurationMinutes() * 60f;
		}
	};

	/**
	 * Holds the boost mirror; here, only syncBoostFromTimer and clear change it.
	 */
	private final LFSpeedManager speedManager;
	private final Supplier<LFTimedBoostRowData> rowWidgetSupplier = () -> rowWidgetData;

	private Cost<ICurrency> sharedCost;
	/**
	 * Seconds of game-tick delta accumulated since the last periodic sync.
	 */
	private float syncTimer;

	public LFFightSpeedBoostManager (LFSpeedManager speedManager) {
		this.speedManager = speedManager;
		API.get(EventModule.class).registerEventListener(this);
	}

	public Supplier<LFTimedBoostRowData> getRowWidgetSupplier () {
		return rowWidgetSupplier;
	}

	public float getBoostMul () {
		return getConfiguredBoost().getMultiplier();
	}

	public float getDurationMinutes () {
		return getConfiguredBoost().getMinutesPerActivation();
	}

	public float getMaxDurationMinutes () {
		return getConfiguredBoost().getMaxMinutes();
	}

	public Cost<ICurrency> getSharedCost () {
		if (sharedCost == null) {
			sharedCost = createSharedCost();
		}
		return sharedCost;
	}

	public float getRemainingSeconds () {
		TimerManager timerManager = getTimerManager();
		if (timerManager == null) {
			return 0f;
		}
		return timerManager.getSecondsRemaining(TIMER_KEY);
	}

	public boolean isActive () {
		return getRemainingSeconds() > 0f;
	}

	public boolean canActivate () {
		if (!isTimerStateReady()) {
			return false;
		}
		return !getSharedCost().isInCooldown() && getGrantDurationMinutes() > 0f;
	}

	public void requestActivate () {
		if (!canActivate()) {
			return;
		}
		SaveData saveData = API.get(SaveData.class);
		if (saveData == null) {
			return;
		}
		// activate is passed as the transaction's callback, and it recomputes the grant itself.
		saveData.performSafeTransaction(getSharedCost(), SKU, "mission", this::activate);
	}

	public void activate () {
		TimerManager timerManager = getTimerManager();
		if (timerManager == null) {
			return;
		}
		float minutes = getGrantDurationMinutes();
		if (minutes <= 0f) {
			// Even when there is no room to add time, the speed manager is resynced so it still
			// matches the timer.
			syncBoostFromTimer();
			return;
		}
		timerManager.startTimer(TIMER_KEY, minutes * 60f, true);
		// Syncing right after starting lets the speed boost take effect without waiting for the
		// next tick or timer event.
		syncBoostFromTimer();
		// Refreshes this boost's notification provider, because a new activation changes the timer
		// state it reflects.
		NotificationsManager.updateNotificationState(LFSpeedBoostNotificationProvider.class);
	}

	public void clear () {
		TimerManager timerManager = getTimerManager();
		if (timerManager != null) {
			timerManager.removeTimer(TIMER_KEY);
		}
		// The boost is removed even when the timer manager is unavailable, so after clear the
		// speed manager holds no boost under this key.
		speedManager.removeBoost(BOOST_KEY);
	}

	// one activation's worth of minutes, capped so the timer never exceeds the max duration
	private float getGrantDurationMinutes () {
		// Worked example: with 10 minutes per activation, a 30-minute maximum and 25 minutes left,
		// 5 minutes are available and the grant is 5. With 30 minutes left, the grant is 0 and
		// canActivate refuses.
		float currentMinutes = getRemainingSeconds() / 60f;
		float availableMinutes = Math.max(0f, getMaxDurationMinutes() - currentMinutes);
		return Math.min(getDurationMinutes(), availableMinutes);
	}

	private void syncBoostFromTimer () {
		float remainingSeconds = getRemainingSeconds();
		// The remaining seconds are passed on each sync, so the speed boost's length tracks the
		// timer rather than the value set at activation.
		if (remainingSeconds > 0f) {
			speedManager.addOrRefreshBoost(BOOST_KEY, getBoostMul(), remainingSeconds);
		} else {
			speedManager.removeBoost(BOOST_KEY);
		}
	}

	private boolean isTimerStateReady () {
		// Timer access needs both TimerManager and ASaveData in API. Until then, remaining time
		// reads 0 and any sync removes the boost.
		return API.get(TimerManager.class) != null && API.get(ASaveData.class) != null;
	}

	private TimerManager getTimerManager () {
		if (!isTimerStateReady()) {
			return null;
		}
		return API.get(TimerManager.class);
	}

	private MiscConfigsData.LimitedTimedBoostConfig getConfiguredBoost () {
		// The config is read on every call, so the multiplier and durations follow the current
		// config, unlike the cached cost.
		return GameData.get().getMiscConfigs().getLfRunningFightingSpeedBoost();
	}

	private static Cost<ICurrency> createSharedCost () {
		MiscConfigsData.LimitedTimedBoostConfig config = GameData.get().getMiscConfigs().getLfRunningFightingSpeedBoost();
		Array<SubCost<ICurrency>> subCosts = new Array<>(1);
		SubCost<ICurrency> rewardedVideoCost = new SubCost<ICurrency>(Currency.RW, BigNumber.ONE, config.getActivationLimit());
		rewardedVideoCost.setSku(SKU);
		rewardedVideoCost.setAdUnit(AdUnits.getAdUnit(AD_UNIT_IDENTIFIER));
		subCosts.add(rewardedVideoCost);
		Cost<ICurrency> sharedCost = new Cost<>(
			subCosts,
			false,
			COST_COOLDOWN_KEY,
			COST_IDENTIFIER
		);
		// This runs once through getSharedCost, so the limit and cooldown are read only at that
		// moment.
		sharedCost.setCostCooldownTime(config.getCooldownSeconds());
		return sharedCost;
	}

	@EventHandler
	public void onCoreDataReady (CoreDataReadyEvent event) {
		syncBoostFromTimer();
	}

	@EventHandler
	public void onGameTick (GameTickEvent event) {
		// Frame deltas accumulate until they reach one second; the counter then resets to 0
		// instead of subtracting, dropping the leftover. For example, deltas of 0.6 and 0.6 sum to
		// 1.2, trigger a sync, and the count restarts from 0.
		syncTimer += event.delta;
		if (syncTimer < SYNC_INTERVAL_SECONDS) {
			return;
		}
		syncTimer = 0f;
		syncBoostFromTimer();
	}

	@EventHandler
	public void onAdRewardGrantedEvent (AdRewardGrantedEvent event) {
		// Only the ad reward for this SKU activates the boost; the looting boost uses a different
		// SKU.
		if (!SKU.equals(event.getPlacement())) {
			return;
		}
		activate();
	}

	@EventHandler
	public void onGameResumed (GameResumedEvent event) {
		syncBoostFromTimer();
	}

	@EventHandler
	public void onLiveFightPageOpened (LiveFightPageOpenedEvent event) {
		syncBoostFromTimer();
	}

	@EventHandler
	public void onTimerUpdated (TimerUpdatedEvent event) {
		// Updates for any other timer key are ignored.
		if (!BOOST_KEY.equals(event.key)) {
			return;
		}
		syncBoostFromTimer();
	}

	@EventHandler
	public void onTimerFinished (TimerFinishedEvent event) {
		if (!BOOST_KEY.equals(event.key)) {
			return;
		}
		// If no seconds remain, this sync removes the speed boost now rather than at the next tick
		// sync.
		syncBoostFromTimer();
	}

}
