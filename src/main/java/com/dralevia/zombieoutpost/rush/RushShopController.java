/*
 * Runs the rush shop's rotation, aligned to the realm's age. Once core data is ready, init reads
 * the rotation length from Firebase Remote Config and starts a countdown timer to the end of the
 * current rotation unless one exists. When that timer finishes, the purchase counts are cleared,
 * the shop dialog is told, and the timer restarts for the next rotation. The rotation index and
 * the remaining purchase limits are derived from realm age and the saved purchase counts.
 */
package com.dralevia.zombieoutpost.rush;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rush.RushRotationData;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.rush.ui.RushShopDialog;
import com.dralevia.zombieoutpost.ui.DialogManager;

public class RushShopController implements EventListener {

	public static final String RESET_TIMER_KEY = "rush-shop-reset-timer";
	/**
	 * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms.
	 */
	private static final long ROTATION_LENGTH_MILLIS_DEFAULT = 1000L * 60 * 60 * 24 * 7; // 1 week

	/**
	 * Zero until init runs; the divisions below throw ArithmeticException if called before then.
	 */
	private long ROTATION_LENGTH_MILLIS;

	public RushShopController () {
		API.get(EventModule.class).registerEventListener(this);
	}

	@EventHandler
	public void onDataReady (CoreDataReadyEvent event) {
		init();
	}

	private void init () {
		PlatformUtils platformUtils = API.get(PlatformUtils.class);

		double ROTATION_LENGTH_DAYS = platformUtils.Firebase().getRCDouble("rush_shop_rotation_length_days");
		// A zero or negative remote value falls back to one week; for example 3.5 days gives
		// 302,400,000 ms.
		if (ROTATION_LENGTH_DAYS > 0) {
			ROTATION_LENGTH_MILLIS = (long)(ROTATION_LENGTH_DAYS * 24 * 60 * 60 * 1000);
		} else {
			ROTATION_LENGTH_MILLIS = ROTATION_LENGTH_MILLIS_DEFAULT;
		}

		// An existing timer is kept, so its countdown is not restarted on each data-ready event.
		if (API.get(TimerManager.class).getTimer(RESET_TIMER_KEY) == null) {
			startTimer();
		}
	}

	@EventHandler
	public void onTimerFinished (TimerFinishedEvent e) {
		// Finished timers with other keys are ignored.
		if (e.key.equals(RESET_TIMER_KEY)) {
			resetShopSaveData();
			RushShopDialog dialog = DialogManager.get(RushShopDialog.class);
			dialog.onRotationChanged();
			startTimer();
		}
	}

	private void startTimer () {
		// Milliseconds are converted to seconds and rounded up, so the timer never ends before the
		// boundary; 1,500 ms becomes 2 s.
		float huddleLeft = getTimeLeftUntilRotationEnd() / 1000f;
		API.get(TimerManager.class).startTimer(RESET_TIMER_KEY, MathUtils.ceil(huddleLeft), false);
	}

	public long getTimeLeftUntilRotationEnd() {
		long realmAge = API.get(CalendarManager.class).getRealmAgeMillis();
		// With realm age 10 days and a 7-day rotation: 10 / 7 = 1, the next start is 14 days, and
		// 4 days remain.
		long realmAgeInHuddle = (int) (realmAge / ROTATION_LENGTH_MILLIS);
		long nextHuddleStart = realmAgeInHuddle * ROTATION_LENGTH_MILLIS + ROTATION_LENGTH_MILLIS;
		return nextHuddleStart - realmAge;
	}

	public int getCurrentRotationIndex () {
		Array<RushRotationData> rotations = GameData.get().getRushConfig().getRushRotationDataArray();
		CalendarManager calendarManager = API.get(CalendarManager.class);
		long huddleLength = ROTATION_LENGTH_MILLIS;
		long realmAge = calendarManager.getRealmAgeMillis();
		long realmAgeInHuddle = realmAge / huddleLength;

		// The rotation index wraps through the rotation list: with 5 rotations and realm age index
		// 7, 7 % 5 = 2. The list must not be empty, because % 0 throws.
		return MathUtils.clamp((int)realmAgeInHuddle % rotations.size, 0, rotations.size - 1);
	}

	public int getRemaining (RushRotationData.RushShopRewardData offer) {
		int limit = offer.getLimit();
		String id = offer.getUid();
		PlayerData playerData = API.get(SaveData.class).get();
		// An offer that was never bought counts as 0 purchases.
		int purchased = playerData.getRushShopBuyAmountMap().get(id, 0);

		// The result is floored at 0; limit 3 with 5 purchases gives 0.
		return Math.max(0, limit - purchased);
	}

	public void registerPurchase (String id) {
		PlayerData playerData = API.get(SaveData.class).get();
		// Starts from 0 for a new id and adds 1, then saves right away.
		playerData.getRushShopBuyAmountMap().getAndIncrement(id, 0, 1);
		API.get(SaveData.class).save();
	}

	public void resetShopSaveData () {
		PlayerData playerData = API.get(SaveData.class).get();
		// Clearing every count restores each offer's full limit for the new rotation.
		playerData.getRushShopBuyAmountMap().clear();
		API.get(SaveData.class).save();
	}

}
