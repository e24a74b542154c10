/*
 * Drives a timed visitor cycle: the arrive timer leads to spawn, which starts the leave timer,
 * generates the reward and shows the scavenger, its button and the screen. When the leave timer
 * ends, or after a claim, kick removes the scavenger and schedules the next arrival. The
 * constructor registers the class for events, and the timers are keyed by strings held in
 * ScavengerData. With the cooldown on, each claim raises a step, and reaching maxCooldownStep
 * makes the next wait cooldownDuration. A separate reset timer sets the step back to zero.
 * Subclasses supply the navigation check, step storage and button.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.ScavengerLeftEvent;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.TimedOfferOfferedRewardEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.misc.AScavengerReward;
import com.dralevia.zombieoutpost.game.gamelogic.people.Scavenger;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.scavenger.ScavengerExitingTask;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.AsmScavengerData;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.ScavengerButton;
import com.dralevia.zombieoutpost.ui.dialogs.offers.ScavengerScreen;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
public abstract class AScavengerScheduler<T extends AScavengerReward> implements EventListener {
	protected static final boolean loggingEnabled = false;
	/**
	 * Used by scheduleIfNeeded as the remaining-time limit under which it calls schedule.
	 */
	protected static final int RESCHEDULE_THRESHOLD_SECONDS = 5;

	public static final Logger logger = LoggerFactory.getLogger(AScavengerScheduler.class);

	@Getter
	protected final ScavengerData scavengerData;
	protected final T reward;

	public AScavengerScheduler(T reward) {
		// Registration lets the @EventHandler methods here and in subclasses receive timer, slot
		// and other events.
		API.get(EventModule.class).registerEventListener(this);

		scavengerData = new ScavengerData();

		this.reward = reward;
	}

	protected boolean isAllowed() {
		if(API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) return false;

		if(!API.get(GameLogic.class).getGameLogicFlags().isScavengerAllowed()) return false;

		// Blocks only when the looting page is shown and looting is in progress at the same time.
		if(PageManager.get(LootingPage.class).isShown() && API.get(LootingSystem.class).isLooting()) {
			return false;
		}

		if(API.get(World.class).getPeopleSystem().getScavenger() != null) {
			return false;
		}

		return API.get(GameLogic.class).getScavengerScreen() != null;
	}

	protected boolean isActive() {
		// The leave timer runs only between spawn and kick, so this means an offer is live in a
		// valid view.
		return API.get(TimerManager.class).isTimerActive(scavengerData.leaveTimerKey) && isNavigationStateValid();
	}

	/**
	 * A scavenger with no task, or one that is exiting or about to exit, does not count as
	 * pending, so a new arrival may be scheduled while it leaves.
	 */
	protected boolean hasPendingScavenger() {
		Scavenger existing = API.get(World.class).getPeopleSystem().getScavenger();
		if (existing == null) {
			return false;
		}

		if (existing.getTask() == null) {
			return false;
		}

		if (existing.getTask() instanceof ScavengerExitingTask) {
			return false;
		}

		return existing.getNextTaskType() != TaskType.SCAVENGER_EXITING;
	}

	@EventHandler
	public void onTimerFinishedEvent(TimerFinishedEvent event) {
		if(event.key.equals(scavengerData.arriveTimerKey)) {
			// A late arrival skips spawning; for example, 45 seconds past due calls schedule(1),
			// which starts a fresh arrival timer instead of showing the scavenger.
			if(event.secondsPastDue > 30) {
				schedule(1);
			} else {
				if(isAllowed()) {
					spawn();
				} else {
					// When spawning is not allowed, a new arrival timer is started, so the check
					// repeats each cycle.
					schedule();
				}
			}
		} else if (event.key.equals(scavengerData.leaveTimerKey)) {
			kick();
		} else if (event.key.equals(scavengerData.cooldownResetKey) && scavengerData.isCooldownFeatureEnabled()) {
			setCooldownStep(0);
			startCooldownResetTimer();
		}
	}

	public void onClaim() {
		if( scavengerData.isCooldownFeatureEnabled()) {
			// The step rises before kick, so the schedule inside kick sees it: with max 3 and step
			// 2, a claim makes it 3, and schedule then zeroes it and waits cooldownDuration.
			int currentStep = getCooldownStep();
			setCooldownStep(currentStep + 1);
		}
		kick();
		// Saved after kick so the new step and the removed leave timer are persisted together.
		API.get(SaveData.class).save();
	}

	public void spawn() {
		if (!isSpawnMomentValid()) {
			schedule();
			return;
		}
		// The leave timer starts first, so isActive is already true while the reward is generated
		// and shown.
		API.get(TimerManager.class).startTimer(scavengerData.leaveTimerKey, scavengerData.leaveDuration, false);
		reward.generate();
		showPreparedRewardScavenger(true);
		TimedOfferOfferedRewardEvent.fire(reward.getFirstScAmount(), "scavenger");
	}

	protected void showPreparedRewardScavenger(boolean animate) {
		Scavenger scavenger = API.get(World.class).getPeopleSystem().spawnScavenger(animate);

		scavenger.getBubble().initReward(reward.getFirstScAmount(), reward.getHcAmount());

		final ScavengerButton button = getButton();
		// The button is bound to the shared reward object, and then the button adds itself to its
		// own list.
		button.init(reward);
		button.getList().addButton(button);

		refreshUI();
	}

	protected void refreshUI() {
		// The scavenger and the screen may be absent and are checked; the button is used without a
		// check.
		Scavenger scavenger = API.get(World.class).getPeopleSystem().getScavenger();
		if (scavenger != null) {
			scavenger.getBubble().refresh(reward.getFirstScAmount());
		}

		ScavengerButton button = getButton();
		button.refreshSC(reward.getFirstScAmount());

		ScavengerScreen screen = API.get(GameLogic.class).getScavengerScreen();
		if(screen != null) {
			screen.refreshRewardData();
		}
	}

	public void schedule() {
		schedule(1F);
	}

	public void schedule(float delayMultiplier) {
        // No arrival is queued before global level 1, or at level 1 while level progress is below
        // 25 (e.g. 24 returns here).
        if (API.get(SaveData.class).get().globalLevel < 1) return;
        if (API.get(SaveData.class).get().globalLevel == 1 && API.get(SaveData.class).get().getMainGameLevelData().getLevelProgressCurr() < 25)
			return;
		if (hasPendingScavenger()) {
			return;
		}
		TimerManager timerManager = API.get(TimerManager.class);
		// A running arrival timer is left alone, so repeated calls never push an arrival further
		// out.
		if(timerManager.getTimer(scavengerData.arriveTimerKey) == null || timerManager.getSecondsRemaining(scavengerData.arriveTimerKey) <= 0) {
			boolean isCooldownEnabled = scavengerData.cooldownFeatureEnabled;
			int maxCooldownStep = scavengerData.maxCooldownStep;
			int currentCooldownStep = getCooldownStep();
			// With max 3 and step 3, the step is zeroed and this wait uses cooldownDuration; the
			// multiplier is ignored in this branch.
			if( isCooldownEnabled && currentCooldownStep >= maxCooldownStep ) {
				setCooldownStep(0);
				int duration = scavengerData.getCooldownDuration();
				timerManager.startTimer(scavengerData.arriveTimerKey, duration, false);
			} else {
				// The multiplier scales the base delay, e.g. 0.5 × 600 gives 300.
				timerManager.startTimer(scavengerData.arriveTimerKey, delayMultiplier * scavengerData.arriveDuration, false);
			}
		}
	}

	@EventHandler
	public void onSlotUpgraded(SlotUpgraded event) {
		// Slot changes recompute the reward only while an offer is live and the subclass agrees.
		if(isActive() && shouldReevaluateActiveReward()) {
			reevaluateData();
		}
	}

	@EventHandler
	public void onSlotUnlocked(SlotUnlocked event) {
		if(isActive() && shouldReevaluateActiveReward()) {
			reevaluateData();
		}
	}

	/**
	 * Hook for subclasses; by default every slot change while active re-evaluates.
	 */
	protected boolean shouldReevaluateActiveReward() {
		return true;
	}

	protected void reevaluateData() {
		// Recomputes first, then refreshUI pushes the new first SC amount to the bubble, button
		// and screen.
		reward.reEvaluateAmounts();

		refreshUI();
	}

	public void kick() {
		//cancel timer
		TimerManager timerManager = API.get(TimerManager.class);
		// When kick follows the leave timer finishing, that timer may already be inactive, so
		// removal is guarded.
		if(timerManager.isTimerActive(scavengerData.leaveTimerKey)) {
			timerManager.removeTimer(scavengerData.leaveTimerKey);
		}

		//remove scavenger
		API.get(World.class).getPeopleSystem().kickScavenger();

		// The next arrival is queued straight away, still subject to schedule's level, pending and
		// running-timer checks.
		schedule(1);

		ScavengerLeftEvent.fire();
	}

	public void startCooldownResetTimer() {
		TimerManager timerManager = API.get(TimerManager.class);
		// This carries no navigation or level checks of its own; a subclass may add them.
		timerManager.startTimer(scavengerData.cooldownResetKey, scavengerData.cooldownResetDuration, false);
	}

	public void scheduleIfNeeded() {
		if (hasPendingScavenger()) {
			return;
		}
		// reschedule when the arrival timer is missing or about to run out
		if (API.get(TimerManager.class).getSecondsRemaining(scavengerData.arriveTimerKey) < RESCHEDULE_THRESHOLD_SECONDS) {
			schedule();
		}
	}

	/**
	 * Hook with a default of true; when it returns false, spawn schedules a new arrival instead.
	 */
	protected boolean isSpawnMomentValid() {
		return true;
	}

	protected abstract boolean isNavigationStateValid();

	@Getter
	@EqualsAndHashCode
	@ToString
	public static class ScavengerData {

		private String cooldownResetKey;
		private String arriveTimerKey;
		private String leaveTimerKey;
		private String cooldownArriveTimerKey;
		private String cooldownTimerKey;

		private int cooldownDuration;
		private int arriveDuration;
		private int leaveDuration;
		private int cooldownResetDuration;

		private int maxCooldownStep;

		private boolean cooldownFeatureEnabled;
		private boolean cooldownScreenEnabled;

		public void setArriveDuration(int arriveDuration) {
			this.arriveDuration = arriveDuration;
		}

		public void setArriveTimerKey(String arriveTimerKey) {
			this.arriveTimerKey = arriveTimerKey;
		}

		public void setCooldownArriveTimerKey(String cooldownArriveTimerKey) {
			this.cooldownArriveTimerKey = cooldownArriveTimerKey;
		}

		public void setCooldownDuration(int cooldownDuration) {
			this.cooldownDuration = cooldownDuration;
		}

		public void setCooldownFeatureEnabled(boolean cooldownFeatureEnabled) {
			this.cooldownFeatureEnabled = cooldownFeatureEnabled;
		}

		public void setCooldownResetDuration(int cooldownResetDuration) {
			this.cooldownResetDuration = cooldownResetDuration;
		}

		public void setCooldownResetKey(String cooldownResetKey) {
			this.cooldownResetKey = cooldownResetKey;
		}

		public void setCooldownScreenEnabled(boolean cooldownScreenEnabled) {
			this.cooldownScreenEnabled = cooldownScreenEnabled;
		}

		public void setCooldownTimerKey(String cooldownTimerKey) {
			this.cooldownTimerKey = cooldownTimerKey;
		}

		public void setLeaveDuration(int leaveDuration) {
			this.leaveDuration = leaveDuration;
		}

		public void setLeaveTimerKey(String leaveTimerKey) {
			this.leaveTimerKey = leaveTimerKey;
		}

		public void setMaxCooldownStep(int maxCooldownStep) {
			this.maxCooldownStep = maxCooldownStep;
		}

		public void setFrom(AsmScavengerData src) {
			// Reads the nested ScavengerData of the source and overwrites the numeric fields and
			// flags of this one.
			final ScavengerData data = src.getScavengerData();
			this.cooldownDuration = data.getCooldownDuration();
			this.arriveDuration = data.getArriveDuration();
			this.leaveDuration = data.getLeaveDuration();
			this.cooldownResetDuration = data.getCooldownResetDuration();
			this.maxCooldownStep = data.getMaxCooldownStep();
			this.cooldownFeatureEnabled = data.isCooldownFeatureEnabled();
			this.cooldownScreenEnabled = data.isCooldownScreenEnabled();
		}
	}

	public abstract void setCooldownStep(int step);
	public abstract int getCooldownStep();
	public abstract ScavengerButton getButton();
}
