/*
 * Runs a timed looting-speed boost whose remaining time lives in the shared TimerManager under
 * TIMER_KEY. There are three ways to activate it: paying a rewarded-video cost through
 * SaveData.performSafeTransaction, a granted ad reward for the same SKU calling activate directly,
 * or a tutorial flag that enables a free path which skips payment. The cost object is built lazily
 * from the looting-speed config and cached. Each activation grants at most the configured minutes,
 * trimmed by getGrantDurationMinutes against the configured maximum. The anonymous row data
 * exposes this live state to a row widget.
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
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.LFLootingRvBoostNotificationProvider;

public class LFFLootingSpeedManager implements EventListener {
	public static final String TIMER_KEY = "lf-looting-speed-boost";

	private static final String AD_UNIT_IDENTIFIER = "BOOST";
	private static final String SKU = "looting-speed_boost";
	private static final String COST_COOLDOWN_KEY = "lf-looting-speed-boost-cooldown";
	private static final String COST_IDENTIFIER = "lf-looting-speed-boost-limit";

	/**
	 * An adapter that forwards every row query to this manager. Each getter re-reads the config or
	 * the timer when called, so the row shows current values rather than a snapshot.
	 */
	private final LFTimedBoostRowData rowWidgetData = new LFTimedBoostRowData() {
		@Override public Drawable getIconDrawable () {
			return Resources.getDrawable("ui-icon-boosts-looting-speed");
		}

		@Override public String getTitleKey () {
			return I18NKeys.LOOTING_SPEED.getKey();
		}

		@Override public String getDescriptionKey () {
			return I18NKeys.LOOTING_SPEED_BOOST_DIALOG_DESC.getKey();
		}

		@Override public Cost<ICurrency> getButtonCost () {
			return getSharedCost();
		}

		@Override public Class<? extends ANotificationProvider> getNotificationProvider () {
			return LFLootingRvBoostNotificationProvider.class;
		}

		@Override public Runnable getOnClick () {
			return () -> {
				// The button can be pressed after the cooldown starts or once the timer is full,
				// so the check repeats here; requestActivate then checks again itself.
				if (!canActivate()) {
					return;
				}
				requestActivate();
			};
		}

		@Override public void updateDescription (ILabel label) {
			// Rounds the multiplier to one decimal and drops a trailing ".0". For example, 1.25
			// gives round(12.5)=13, so 1.3 shows as "1.3"; 2.04 gives 20, so 2.0 shows as "2".
			float multiplier = Math.round(getBoostMul() * 10f) / 10f;
			String multiplierText;
			int integerMultiplier = (int)multiplier;
			if (multiplier == integerMultiplier) {
				multiplierText = String.valueOf(integerMultiplier);
			} else {
				multiplierText = String.valueOf(multiplier);
			}
			// Takes three format arguments: the multiplier text, then the minutes per activation
			// and the maximum minutes, each rounded to whole minutes.
			label.format(
				multiplierText,
				Math.round(getDurationMinutes()),
				Math.round(getMaxDurationMinutes())
			);
		}

		@Override public CharSequence getAdditionalButtonText () {
			// Shows the grant the next activation would actually add, so the text shrinks near the
			// cap. With 30 minutes per activation, a 60-minute maximum and 45 minutes left, it
			// reads "+" followed by 900 seconds formatted.
			return MiscUtils.append(
				"+",
				MiscUtils.formatSeconds((int)(getGrantDurationMinutes() * 60f)).toString()
			);
		}

		@Override public boolean isActive () {
			return LFFLootingSpeedManager.this.isActive();
		}

		@Override public float getRemainingSeconds () {
			return LFFLootingSpeedManager.this.getRemainingSeconds();
		}

		@Override public float getMaxSeconds () {
			return getMaxDurationMinutes() * 60f;
		}

		@Override public boolean shouldShowFreeButton () {
			// The free button shows only while the tutorial flag is set, and its click still
			// passes through requestFreeActivate's checks.
			return isTutorialFreeActivationAvailable();
		}

		@Override public Runnable getFreeButtonOnClick () {
			return () -> {
				requestFreeActivate();
			};
		}
	};

	/**
	 * Hands out the same row data instance on every get.
	 */
	private final Supplier<LFTimedBoostRowData> rowWidgetSupplier = () -> rowWidgetData;

	/**
	 * Built on the first getSharedCost call and reused afterwards, so config changes to the limit
	 * or cooldown made after that point never reach it.
	 */
	private Cost<ICurrency> sharedCost;
	/**
	 * Starts false on each new manager and is changed only through the setter.
	 */
	private boolean tutorialFreeActivationAvailable;

	public LFFLootingSpeedManager () {
		API.get(EventModule.class).registerEventListener(this);
	}

	public Supplier<LFTimedBoostRowData> getRowWidgetSupplier () {
		return rowWidgetSupplier;
	}

	public Cost<ICurrency> getSharedCost () {
		if (sharedCost == null) {
			sharedCost = createSharedCost();
		}
		return sharedCost;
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

	public float getRemainingSeconds () {
		TimerManager timerManager = getTimerManager();
		if (timerManager == null) {
			return 0f;
		}
		return timerManager.getSecondsRemaining(TIMER_KEY);
	}

	public boolean isActive () {
		// Returns false whenever the timer state is not ready, because getRemainingSeconds then
		// reports 0.
		return getRemainingSeconds() > 0f;
	}

	public boolean canActivate () {
		if (!isTimerStateReady()) {
			return false;
		}
		// Activation needs the cost to be out of cooldown and some room left under the maximum.
		// With the timer already at the maximum, the grant is 0 and activation is refused.
		return !getSharedCost().isInCooldown() && getGrantDurationMinutes() > 0f;
	}

	public boolean isTutorialFreeActivationAvailable () {
		return tutorialFreeActivationAvailable;
	}

	public void setTutorialFreeActivationAvailable (boolean tutorialFreeActivationAvailable) {
		this.tutorialFreeActivationAvailable = tutorialFreeActivationAvailable;
	}

	public void requestActivate () {
		if (!canActivate()) {
			return;
		}
		SaveData saveData = API.get(SaveData.class);
		if (saveData == null) {
			return;
		}
		// activate is passed as the transaction's callback, and the "mission" string is handed to
		// performSafeTransaction as given.
		saveData.performSafeTransaction(getSharedCost(), SKU, "mission", this::activate);
	}

	public void requestFreeActivate () {
		// The free path skips paying the cost but still needs canActivate, so it is refused during
		// cooldown or at the maximum. The flag stays set until setTutorialFreeActivationAvailable
		// changes it.
		if (!tutorialFreeActivationAvailable || !canActivate()) {
			return;
		}
		activate();
	}

	public void activate () {
		TimerManager timerManager = getTimerManager();
		if (timerManager == null) {
			return;
		}
		// The grant is recomputed here rather than taken from the caller, so an ad reward arriving
		// later still respects the cap at that moment.
		float minutes = getGrantDurationMinutes();
		if (minutes <= 0f) {
			return;
		}
		timerManager.startTimer(TIMER_KEY, minutes * 60f, true);
	}

	public void clear () {
		TimerManager timerManager = getTimerManager();
		if (timerManager != null) {
			timerManager.removeTimer(TIMER_KEY);
		}
	}

	@EventHandler
	public void onAdRewardGrantedEvent (AdRewardGrantedEvent event) {
		// Rewards for other placements are ignored; only this manager's SKU starts the timer.
		if (!SKU.equals(event.getPlacement())) {
			return;
		}
		activate();
	}

	// one activation's worth of minutes, capped so the timer never exceeds the max duration
	private float getGrantDurationMinutes () {
		// Worked example: with 45 minutes remaining, a 60-minute maximum and 30 minutes per
		// activation, 15 minutes are available and the grant is 15. With 70 minutes remaining,
		// max(0, -10) keeps the grant at 0 instead of going negative.
		float currentMinutes = getRemainingSeconds() / 60f;
		float availableMinutes = Math.max(0f, getMaxDurationMinutes() - currentMinutes);
		return Math.min(getDurationMinutes(), availableMinutes);
	}

	private boolean isTimerStateReady () {
		// Both TimerManager and ASaveData must be registered with API. Until they are, every
		// timer-based method here reports inactive or does nothing.
		return API.get(TimerManager.class) != null && API.get(ASaveData.class) != null;
	}

	private TimerManager getTimerManager () {
		if (!isTimerStateReady()) {
			return null;
		}
		return API.get(TimerManager.class);
	}

	private static Cost<ICurrency> createSharedCost () {
		MiscConfigsData.LimitedTimedBoostConfig config = GameData.get().getMiscConfigs().getLfLootingSpeedBoost();
		Array<SubCost<ICurrency>> subCosts = new Array<>(1);
		// The cost holds a single sub-cost of amount one in Currency.RW, using the configured
		// activation limit and the ad unit looked up by AD_UNIT_IDENTIFIER.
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
		// The cooldown length comes from the same config read as the activation limit, taken only
		// at creation time.
		sharedCost.setCostCooldownTime(config.getCooldownSeconds());
		return sharedCost;
	}

	private MiscConfigsData.LimitedTimedBoostConfig getConfiguredBoost () {
		return GameData.get().getMiscConfigs().getLfLootingSpeedBoost();
	}

}
