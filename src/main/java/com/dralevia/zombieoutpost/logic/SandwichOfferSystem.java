/*
 * Drives a chained offer whose progress lives in the saved SandwichOfferData (chain cursor,
 * rotation index, fight counter, claimed steps) and is checked against step definitions in game
 * data. Arena fights first count toward activation, which starts a four-day timer. After that,
 * fights advance FREE steps and a matching purchase advances an INAPP step. Every advance goes
 * through incrementChainCursor, which refreshes the page and notifications and fires unlock
 * events, and then checkChainCursor, which keeps advancing while the new step is already
 * satisfied. When the timer ends, the saved data rotates and the timer restarts.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.events.list.billing.PurchaseTokenGrantedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.zombieoutpost.data.SandwichOfferData;
import com.dralevia.zombieoutpost.data.SandwichOfferGameData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ArenaFightEvent;
import com.dralevia.zombieoutpost.events.SandwichOfferEvent;
import com.dralevia.zombieoutpost.events.SandwichOfferStateEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.SandwichOfferNotificationProvider;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.SandwichOfferPage;

public class SandwichOfferSystem implements EventListener {

	// Timer is four days actually
	public static final int SANDWICH_OFFER_DURATION = 86400 * 4;

	public static final String SANDWICH_OFFER_TIMER_KEY = "sandwich_offer_timer_key";

	/**
	 * Compared with >= against the saved arena win count in onArenaEvent.
	 */
	private static final int ARENA_WINS_COUNT_TO_ACTIVATE = 5;

	public boolean isEnabled() {
		return false;
	}

	@EventHandler
	public void onGameStartEvent(GameStartEvent event) {
	}

	public boolean isClaimed(int step) {
		return API.get(SaveData.class).get().getSandwichOfferData().getClaimedSteps().contains(step, true);
	}

	/**
	 * Steps below the cursor are open, and the step at the cursor is open only when it is INAPP,
	 * so it can be bought; with cursor 2, step 1 is open, step 2 is open only if INAPP, and step 3
	 * is closed.
	 */
	public boolean isOpened(int stepNumber) {
		SandwichOfferData offerData = API.get(SaveData.class).get().getSandwichOfferData();
		int chainCursor = offerData.getChainCursor();
		if (chainCursor == stepNumber) {
			if (getCurrentStep().getType() == SandwichOfferGameData.Type.INAPP) {
				return true;
			}
		}
		return stepNumber < offerData.getChainCursor();
	}

	/**
	 * Records the claim and fires Completed once the saved data reports completion; the
	 * notification state is refreshed in either case.
	 */
	public void claim(int step) {

		SandwichOfferData sandwichOfferData = API.get(SaveData.class).get().getSandwichOfferData();
		sandwichOfferData.claim(step);
		if (sandwichOfferData.isCompleted()) {
			SandwichOfferStateEvent.fire(SandwichOfferStateEvent.State.Completed);
		}

		NotificationsManager.updateNotificationState(SandwichOfferNotificationProvider.class);
	}

	public Array<SandwichOfferGameData.Step> getCurrentRotationSteps() {
		SaveData saveData = API.get(SaveData.class);
		int rotationIndex = saveData.get().getSandwichOfferData().getRotationIndex();

		return GameData.get().getSandwichOfferGameData().getRotationSteps().get(rotationIndex);
	}

	public ARewardPayload getChosenPayload() {
		SaveData saveData = API.get(SaveData.class);
		int index = saveData.get().getSandwichOfferData().getChosenPayloadIndex();

		// A negative saved index means no reward has been chosen, so callers must handle null.
		if (index < 0) {
			return null;
		}

		return GameData.get().getSandwichOfferGameData().getSelectableReward(index);
	}

	@EventHandler
	public void onArenaEvent(ArenaFightEvent arenaFightEvent) {
		SandwichOfferData sandwichOfferData = API.get(SaveData.class).get().getSandwichOfferData();
		// Until activation, fights only count toward the threshold; the fight that reaches it
		// activates the offer but returns before it is added to the offer's fight counter.
		if (!sandwichOfferData.isActivated()) {
			int arenaWinFights = API.get(SaveData.class).get().getArenaWinFights();
			if (arenaWinFights >= ARENA_WINS_COUNT_TO_ACTIVATE) {
				sandwichOfferData.setActivated(true);
				activate();
			}
			return;
		}

		// Runs on every ArenaFightEvent after activation; this code reads no fight result.
		sandwichOfferData.incrementFightCount();

		SandwichOfferGameData.Step currentStep = getCurrentStep();
		if (currentStep.getType() == SandwichOfferGameData.Type.FREE) {
			// Fight counts accumulate across steps, so with a threshold of 3 the cursor moves on
			// the event that brings the counter to 3.
			if (currentStep.getFightCount() <= sandwichOfferData.getFightCount()) {
				// increment cursor
				incrementChainCursor();
				checkChainCursor();
				return;
			}
		}

		// Reached only when nothing advanced; an advance updates the page with true inside
		// incrementChainCursor instead.
		PageManager.get(SandwichOfferPage.class).update(false);
	}

	@EventHandler
	public void onPurchaseTokenGrantedEvent(PurchaseTokenGrantedEvent event) {
		SandwichOfferGameData.Step currentStep = getCurrentStep();

		if (currentStep.getType() == SandwichOfferGameData.Type.INAPP) {
			// Only a purchase whose SKU equals the current INAPP step's SKU moves the chain; other
			// grants are ignored here.
			if (event.getSku().equals(currentStep.getSku())) {
				// increment cursor
				SandwichOfferData sandwichOfferData = API.get(SaveData.class).get().getSandwichOfferData();
				incrementChainCursor();
				checkChainCursor();
			}
		}
	}

	/**
	 * The cursor is clamped to the last index, so a finished chain still yields its last step:
	 * with 6 steps, cursor 6 reads index 5. Every rotation must hold at least getStepsCount()
	 * steps.
	 */
	private SandwichOfferGameData.Step getCurrentStep() {
		SandwichOfferData sandwichOfferData = API.get(SaveData.class).get().getSandwichOfferData();
		int chainCursor = sandwichOfferData.getChainCursor();
		int rotationIndex = sandwichOfferData.getRotationIndex();
		SandwichOfferGameData sandwichOfferGameData = GameData.get().getSandwichOfferGameData();

		Array<SandwichOfferGameData.Step> rotationSteps = sandwichOfferGameData.getRotationSteps().get(rotationIndex);

		int rotationStepsCount = sandwichOfferGameData.getStepsCount();
		int stepIndex = Math.min(chainCursor , rotationStepsCount - 1);
		return rotationSteps.get(stepIndex);
	}

	/**
	 * Auto-advances after the cursor moves: a FREE step whose fight threshold is already met and
	 * any AD step pass at once and recurse, while INAPP stops the chain until a purchase arrives.
	 */
	private void checkChainCursor(SandwichOfferGameData.Step step) {
		SandwichOfferData sandwichOfferData = API.get(SaveData.class).get().getSandwichOfferData();

		switch (step.getType()) {
			case FREE:
				if (step.getFightCount() <= sandwichOfferData.getFightCount()) {
					// increment cursor
					incrementChainCursor();
					checkChainCursor();
				}
				break;
			case AD:
				// increment cursor
				incrementChainCursor();
				checkChainCursor();
				break;
			case INAPP:
			default:
				break;
		}
	}

	private void checkChainCursor() {
		// Stops once the cursor is past the last step; because getCurrentStep clamps, a final AD
		// or met FREE step would otherwise be advanced again without end.
		if (API.get(SaveData.class).get().getSandwichOfferData().getChainCursor() > GameData.get().getSandwichOfferGameData().getStepsCount() - 1) {
			return;
		}
		checkChainCursor(getCurrentStep());
	}

	/**
	 * Lists the fight thresholds of the FREE steps in chain order for the saved rotation; other
	 * step types are left out.
	 */
	public Array<Integer> getFightCountsSteps() {
		SaveData saveData = API.get(SaveData.class);
		int rotationIndex = saveData.get().getSandwichOfferData().getRotationIndex();

		Array<SandwichOfferGameData.Step> rotationSteps = GameData.get().getSandwichOfferGameData().getRotationSteps().get(rotationIndex);

		Array<Integer> fightCounts = new Array<>();

		for (SandwichOfferGameData.Step step : rotationSteps) {
			if (step.getType() == SandwichOfferGameData.Type.FREE) {
				fightCounts.add(step.getFightCount());
			}
		}
		return fightCounts;
	}

	/**
	 * After the cursor moves, the step just passed (cursor - 1) fires an unlock unless it is
	 * INAPP, and a new current INAPP step fires its own unlock so it becomes buyable. With 5
	 * steps, going from 4 to 5 fires unlock(4) only, since 5 equals the count.
	 */
	private void incrementChainCursor() {
		SaveData saveData = API.get(SaveData.class);
		SandwichOfferData sandwichOfferData = saveData.get().getSandwichOfferData();
		SandwichOfferGameData sandwichOfferGameData = GameData.get().getSandwichOfferGameData();
		sandwichOfferData.incrementChainCursor();
		PageManager.get(SandwichOfferPage.class).update(true);

		NotificationsManager.updateNotificationState(SandwichOfferNotificationProvider.class);

		//Handle sandwich offer opened events here:
		int chainCursor = sandwichOfferData.getChainCursor();
		int stepsCount = GameData.get().getSandwichOfferGameData().getStepsCount();
		if (chainCursor <= stepsCount) {
			Array<SandwichOfferGameData.Step> rotationSteps = sandwichOfferGameData.getRotationSteps().get(sandwichOfferData.getRotationIndex());
			if (rotationSteps.get(chainCursor - 1).getType() != SandwichOfferGameData.Type.INAPP) {
				SandwichOfferEvent.fireUnlock(chainCursor - 1);
			}

			if (chainCursor != stepsCount) {
				SandwichOfferGameData.Type type = getCurrentStep().getType();
				if (type == SandwichOfferGameData.Type.INAPP) {
					SandwichOfferEvent.fireUnlock(chainCursor);
				}
			}
		}
	}

	@EventHandler
	public void onTimerFinishedEvent (TimerFinishedEvent event) {
		// Other timers are ignored; this one rotates the offer, restarts for the same duration and
		// shows the offer again as Started.
		if (event.key.equals(SANDWICH_OFFER_TIMER_KEY)) {
			// timer finished, rotate offer and restart.
			SandwichOfferData sandwichOfferData = API.get(SaveData.class).get().getSandwichOfferData();

			sandwichOfferData.rotate();
			API.get(TimerManager.class).startTimer(SANDWICH_OFFER_TIMER_KEY, SANDWICH_OFFER_DURATION);

			SandwichOfferStateEvent.fire(SandwichOfferStateEvent.State.Started);
			SandwichOfferEvent.fireShow();
		}
	}

	public float getOfferRemainingTimer() {
		return API.get(TimerManager.class).getSecondsRemaining(SANDWICH_OFFER_TIMER_KEY);
	}


	// Called when the activation conditions are met
	public void activate() {
		// Fires Activated rather than Started, which separates the first start from the restarts
		// in onTimerFinishedEvent.
		API.get(TimerManager.class).startTimer(SANDWICH_OFFER_TIMER_KEY, SANDWICH_OFFER_DURATION);
		SandwichOfferStateEvent.fire(SandwichOfferStateEvent.State.Activated);
		SandwichOfferEvent.fireShow();
	}
}
