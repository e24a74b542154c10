/*
 * Drives a pointing-finger reminder on the looting page. When the current quest can be claimed,
 * the finger points at the quest task widget; otherwise it points at the loot button once a
 * cooldown has passed since the last loot activity. Every entry point funnels into
 * requestHintCheck: evaluate, the event handlers, the timer tasks and re-enabling hints.
 * requestHintCheck works out the decision again from live game state and reschedules itself
 * through a single pending Timer task. The finger belongs to the shared HighlightSystem, so
 * ownedHintTarget records which actor this tutorial put it on, and hiding only touches the finger
 * while it still sits on that actor.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.CustomScreenOpenedEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowStarted;
import com.dralevia.zombieoutpost.events.MissionItemLootFinishedEvent;
import com.dralevia.zombieoutpost.events.MissionItemLootStartedEvent;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LFQuestProgressChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightWaveChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestManager;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.tutorial.features.AutoLootFeature;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.missions.LootButton;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;
import com.dralevia.zombieoutpost.ui.widgets.LootingPageTaskWidget;

public class LootingPageReminderTutorial extends AbstractTutorial {

	private static final float QUEST_RECHECK_DELAY_SECONDS = 3f;
	/**
	 * Loot-reminder cooldown tiers; getReminderCooldownSeconds picks one by global encounter
	 * index.
	 */
	private static final float FIRST_REMINDER_COOLDOWN_SECONDS = 7f;
	private static final float SECOND_REMINDER_COOLDOWN_SECONDS = 10f;
	private static final float THIRD_REMINDER_COOLDOWN_SECONDS = 20f;
	private static final float EARLY_REMINDER_COOLDOWN_SECONDS = 3f;
	private static final float BLOCKED_RECHECK_DELAY_SECONDS = 1f;
	private static final float PAGE_OPEN_HINT_DELAY_SECONDS = 0.2f;
	/**
	 * Exclusive upper bounds of the encounter-index ranges that select the cooldown tiers.
	 */
	private static final int FIRST_REMINDER_GLOBAL_ENCOUNTER_INDEX = 2;
	private static final int SECOND_REMINDER_GLOBAL_ENCOUNTER_INDEX = 7;
	private static final int LEVEL_TWO_GLOBAL_ENCOUNTER_INDEX = 10;

	/**
	 * Checked only when showing a finger; the hide paths ignore it.
	 */
	private boolean fingerHintsEnabled = true;

	/**
	 * Reset on evaluate, on loot start and on looting-page open; the loot cooldown is measured
	 * from this moment.
	 */
	private long lastLootActivityTimestampMs;
	/**
	 * Actor this tutorial placed the shared finger on; NONE means any visible finger belongs to
	 * someone else.
	 */
	private HintTarget ownedHintTarget = HintTarget.NONE;

	/**
	 * At most one pending recheck; scheduleRecheck cancels the previous one before storing a new
	 * task.
	 */
	private Timer.Task recheckTask;

	@Override
	protected void evaluate () {
		// Counts evaluation as activity, so the first loot reminder waits a full cooldown.
		markLootActivityNow();
		requestHintCheck();
	}

	private void requestHintCheck () {
		// Ownership is refreshed first so the steps below never hide a finger another system
		// moved.
		refreshHintOwnership();

		if (!isLootPageOpen()) {
			hideOwnFingerHint();
			// With the page closed nothing is rescheduled, so polling stops until an event calls
			// back in.
			cancelRecheck();
			return;
		}

		// The quest hint takes priority: a claimable quest suppresses the loot hint even while the
		// quest hint itself is blocked.
		if (handleQuestHint()) {
			return;
		}

		handleLootHint();
	}

	/**
	 * Returns true whenever the quest is claimable. It retries after 1s while blocked or unable to
	 * show, and after 3s once the finger is shown.
	 */
	private boolean handleQuestHint () {
		if (!LFQuestManager.canClaimCurrentQuest()) {
			// Only our own quest finger is hidden here; a loot finger we own is left for
			// handleLootHint.
			if (ownedHintTarget == HintTarget.QUEST) hideOwnFingerHint();
			return false;
		}

		if (!canShowQuestHintNow()) {
			// Hides any finger we own, including a loot finger.
			hideFingerHint();
			scheduleRecheck(BLOCKED_RECHECK_DELAY_SECONDS);
			return true;
		}

		if (!showQuestFingerHint()) {
			scheduleRecheck(BLOCKED_RECHECK_DELAY_SECONDS);
			return true;
		}

		scheduleRecheck(QUEST_RECHECK_DELAY_SECONDS);
		return true;
	}

	/**
	 * Example: encounter index 5 gives a 7s cooldown; with 4.5s elapsed the finger stays hidden
	 * and a recheck runs in 2.5s.
	 */
	private void handleLootHint () {
		if (ownedHintTarget == HintTarget.QUEST) {
			hideOwnFingerHint();
		}

		// Once auto-loot is active the reminder stops, and polling stops until an event triggers
		// another check.
		if (isAutoLootUnlocked()) {
			hideOwnFingerHint();
			cancelRecheck();
			return;
		}

		float reminderCooldownSeconds = getReminderCooldownSeconds();
		if (reminderCooldownSeconds <= 0f) {
			hideOwnFingerHint();
			cancelRecheck();
			return;
		}

		float elapsedSeconds = getElapsedSecondsSinceLoot();
		if (elapsedSeconds < reminderCooldownSeconds) {
			hideOwnFingerHint();
			scheduleRecheck(reminderCooldownSeconds - elapsedSeconds);
			return;
		}

		if (!canShowLootHintNow()) {
			hideOwnFingerHint();
			scheduleRecheck(BLOCKED_RECHECK_DELAY_SECONDS);
			return;
		}

		// Showing fails when hints are disabled or the finger is busy; retry in 1s.
		if (!showLootFingerHint()) {
			scheduleRecheck(BLOCKED_RECHECK_DELAY_SECONDS);
			return;
		}

		// The activity timestamp is unchanged, so each later check finds the cooldown elapsed and
		// keeps the finger shown.
		scheduleRecheck(reminderCooldownSeconds);
	}

	private boolean isLootPageOpen () {
		return PageManager.isOpen(LootingPage.class);
	}

	/**
	 * Any open dialog or custom screen blocks both hints.
	 */
	private boolean isBlockingUiOpen () {
		return DialogManager.isAnyOpen() || CustomScreenManager.isAnyOpen();
	}

	/**
	 * Null when the page has not been created or its scene UI is not built yet.
	 */
	private LootingPageTaskWidget getQuestWidget () {
		if (!PageManager.pageExists(LootingPage.class)) {
			return null;
		}

		LootingPage lootingPage = PageManager.get(LootingPage.class);
		if (lootingPage.getSceneUI() == null) {
			return null;
		}

		return lootingPage.getSceneUI().getTaskWidget();
	}

	/**
	 * Null when the page or its bottom panel does not exist yet.
	 */
	private LootButton getLootButton () {
		if (!PageManager.pageExists(LootingPage.class)) {
			return null;
		}

		LootingPage lootingPage = PageManager.get(LootingPage.class);
		if (lootingPage == null) {
			return null;
		}

		if (lootingPage.getBottomPanel() == null) {
			return null;
		}

		return lootingPage.getBottomPanel().getLootButton();
	}

	/**
	 * Forgets ownership if something else moved or hid the shared finger, so later hides cannot
	 * remove another system's finger.
	 */
	private void refreshHintOwnership () {
		if (ownedHintTarget == HintTarget.NONE) {
			return;
		}

		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		if (!highlightSystem.isFingerOnActor(getHintActor(ownedHintTarget))) {
			ownedHintTarget = HintTarget.NONE;
		}
	}

	private Actor getHintActor (HintTarget hintTarget) {
		switch (hintTarget) {
			case QUEST:
				return getQuestWidget();
			case LOOT:
				return getLootButton();
			default:
				return null;
		}
	}

	/**
	 * The widget must exist, be visible and be on a stage, with no dialog or custom screen open.
	 */
	private boolean canShowQuestHintNow () {
		LootingPageTaskWidget questWidget = getQuestWidget();
		if (questWidget == null) {
			return false;
		}

		if (isBlockingUiOpen()) {
			return false;
		}

		if (!questWidget.isVisible()) {
			return false;
		}

		return questWidget.getStage() != null;
	}

	/**
	 * Returns true when the finger ends up ours on the quest widget. An active highlight wins. A
	 * finger already on the widget counts only if we placed it. A visible finger elsewhere is
	 * displaced only if it is our loot finger.
	 */
	private boolean showQuestFingerHint () {
		if (!fingerHintsEnabled) {
			return false;
		}

		LootingPageTaskWidget questWidget = getQuestWidget();
		if (questWidget == null || !questWidget.isVisible() || questWidget.getStage() == null) {
			return false;
		}

		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		if (highlightSystem.isActive()) {
			return false;
		}

		if (highlightSystem.isFingerOnActor(questWidget)) {
			return ownedHintTarget == HintTarget.QUEST;
		}

		if (highlightSystem.isFingerVisible()) {
			if (ownedHintTarget != HintTarget.LOOT) {
				return false;
			}

			forceHideOwnFingerHint();
		}

		highlightSystem.showFinger(questWidget);
		ownedHintTarget = HintTarget.QUEST;
		return true;
	}

	private void hideFingerHint () {
		hideOwnFingerHint();
	}

	/**
	 * The loot hint also requires no conversation screen, no boss fight, no looting in progress
	 * and at least one loot shovel.
	 */
	private boolean canShowLootHintNow () {
		if (isBlockingUiOpen()) {
			return false;
		}

		if (CustomScreenManager.isOpen(ConversationScreen.class)) {
			return false;
		}

		if (LiveFightSystem.isInBossFight()) {
			return false;
		}

		if (API.get(LootingSystem.class).isLooting()) {
			return false;
		}

		if (CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL) <= 0) {
			return false;
		}

		LootButton lootButton = getLootButton();
		if (lootButton == null) {
			return false;
		}

		if (!lootButton.isVisible()) {
			return false;
		}

		return lootButton.getStage() != null;
	}

	/**
	 * Mirrors showQuestFingerHint for the loot button; only our own quest finger may be displaced.
	 */
	private boolean showLootFingerHint () {
		if (!fingerHintsEnabled) {
			return false;
		}

		LootButton lootButton = getLootButton();
		if (lootButton == null || !lootButton.isVisible() || lootButton.getStage() == null) {
			return false;
		}

		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		if (highlightSystem.isActive()) {
			return false;
		}

		if (highlightSystem.isFingerOnActor(lootButton)) {
			return ownedHintTarget == HintTarget.LOOT;
		}

		if (highlightSystem.isFingerVisible()) {
			if (ownedHintTarget != HintTarget.QUEST) {
				return false;
			}

			forceHideOwnFingerHint();
		}

		highlightSystem.showFinger(lootButton);
		ownedHintTarget = HintTarget.LOOT;
		return true;
	}

	/**
	 * Calls hideFinger only while the finger is still on our actor; otherwise it just drops
	 * ownership.
	 */
	private void hideOwnFingerHint () {
		if (ownedHintTarget == HintTarget.NONE) {
			return;
		}

		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		if (!highlightSystem.isFingerOnActor(getHintActor(ownedHintTarget))) {
			ownedHintTarget = HintTarget.NONE;
			return;
		}

		highlightSystem.hideFinger();
		ownedHintTarget = HintTarget.NONE;
	}

	/**
	 * Same ownership check as hideOwnFingerHint, but calls forceHideFinger; used for swaps, loot
	 * start, page close and blocking UI.
	 */
	private void forceHideOwnFingerHint () {
		if (ownedHintTarget == HintTarget.NONE) {
			return;
		}

		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		if (!highlightSystem.isFingerOnActor(getHintActor(ownedHintTarget))) {
			ownedHintTarget = HintTarget.NONE;
			return;
		}

		highlightSystem.forceHideFinger();
		ownedHintTarget = HintTarget.NONE;
	}

	private boolean isAutoLootUnlocked () {
		// A missing feature counts as locked.
		AbstractFeature feature = API.get(TutorialFeatureManager.class).getFeature(AutoLootFeature.class);
		if (feature == null) {
			return false;
		}

		return feature.getState() == TutorialFeatureManager.FeatureState.ACTIVE;
	}

	/**
	 * Delegates so both paths keep their no-op-when-unchanged behaviour.
	 */
	public void setFingerHintsEnabled (boolean enabled) {
		if (enabled) {
			enableFingerHints();
		} else {
			disableFingerHints();
		}
	}

	public void enableFingerHints () {
		if (fingerHintsEnabled) {
			return;
		}

		fingerHintsEnabled = true;
		// Re-enabling runs a check at once instead of waiting for the next event.
		requestHintCheck();
	}

	public void disableFingerHints () {
		if (!fingerHintsEnabled) {
			return;
		}

		fingerHintsEnabled = false;
		// The pending recheck keeps running; while disabled, show attempts fail and each retries
		// after 1s.
		forceHideOwnFingerHint();
	}

	/**
	 * Example: indices 0–1 give 3s, 2–6 give 7s, 7–9 give 10s, and 10 or more give 20s.
	 */
	private float getReminderCooldownSeconds () {
		int globalEncounterIndex = LiveFightSystem.getGlobalEncounterIndex();

		if (globalEncounterIndex < FIRST_REMINDER_GLOBAL_ENCOUNTER_INDEX) {
			return EARLY_REMINDER_COOLDOWN_SECONDS;
		}

		if (globalEncounterIndex < SECOND_REMINDER_GLOBAL_ENCOUNTER_INDEX) {
			return FIRST_REMINDER_COOLDOWN_SECONDS;
		}

		if (globalEncounterIndex < LEVEL_TWO_GLOBAL_ENCOUNTER_INDEX) {
			return SECOND_REMINDER_COOLDOWN_SECONDS;
		}

		return THIRD_REMINDER_COOLDOWN_SECONDS;
	}

	private void markLootActivityNow () {
		lastLootActivityTimestampMs = TimeUtils.millis();
	}

	private float getElapsedSecondsSinceLoot () {
		// Clamped at zero so a clock moving backwards cannot give a negative elapsed time.
		long elapsedMs = Math.max(0L, TimeUtils.millis() - lastLootActivityTimestampMs);
		return elapsedMs / 1000f;
	}

	private void scheduleRecheck (float delaySeconds) {
		cancelRecheck();

		recheckTask = new Timer.Task() {
			@Override
			public void run () {
				// Cleared before rechecking so the finished task is not treated as pending.
				recheckTask = null;
				requestHintCheck();
			}
		};
		// A negative delay is clamped to run on the next timer pass.
		Timer.schedule(recheckTask, Math.max(0f, delaySeconds));
	}

	private void cancelRecheck () {
		if (recheckTask == null) {
			return;
		}

		recheckTask.cancel();
		recheckTask = null;
	}

	@EventHandler
	public void onMissionItemLootStartedEvent (MissionItemLootStartedEvent event) {
		// Starting a loot restarts the cooldown and removes our finger at once.
		markLootActivityNow();
		forceHideOwnFingerHint();
		requestHintCheck();
	}

	@EventHandler
	public void onMissionItemLootFinishedEvent (MissionItemLootFinishedEvent event) {
		requestHintCheck();
	}

	@EventHandler
	public void onQuestProgressChangedEvent (LFQuestProgressChangedEvent event) {
		requestHintCheck();
	}

	@EventHandler
	public void onPageOpenedEvent (PageOpenedEvent event) {
		// Events for other pages are ignored.
		if (!event.getAClass().equals(LootingPage.class)) {
			return;
		}

		markLootActivityNow();
		// Delayed by 0.2s; this task is not stored in recheckTask, so cancelRecheck cannot stop
		// it.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run () {
				requestHintCheck();
			}
		}, PAGE_OPEN_HINT_DELAY_SECONDS);
	}

	@EventHandler
	public void onPageClosedEvent (PageClosedEvent event) {
		if (!event.getAClass().equals(LootingPage.class)) {
			return;
		}

		// Hides our finger and drops the pending recheck; a later check finds the page closed and
		// does nothing.
		forceHideOwnFingerHint();
		cancelRecheck();
	}

	@EventHandler
	public void onDialogShowStarted (DialogShowStarted dialogShowStarted) {
		// Ignored unless the looting page is open.
		if (!isLootPageOpen()) {
			return;
		}

		forceHideOwnFingerHint();
		cancelRecheck();
	}

	@EventHandler
	public void onDialogClosed (DialogClosed dialogClosed) {
		// requestHintCheck itself exits early if the page has since closed.
		requestHintCheck();
	}

	@EventHandler
	public void onCustomScreenOpenedEvent (CustomScreenOpenedEvent event) {
		if (!isLootPageOpen()) {
			return;
		}

		forceHideOwnFingerHint();
		cancelRecheck();
	}

	@EventHandler
	public void onCustomScreenClosedEvent (CustomScreenClosedEvent event) {
		requestHintCheck();
	}

	@EventHandler
	public void onLiveFightEncounterChangedEvent (LiveFightEncounterChangedEvent event) {
		// Encounter changes can move the cooldown into another tier.
		requestHintCheck();
	}

	@EventHandler
	public void onLiveFightLevelChangedEvent (LiveFightLevelChangedEvent event) {
		requestHintCheck();
	}

	@EventHandler
	public void onLiveFightLocationChangedEvent (LiveFightLocationChangedEvent event) {
		requestHintCheck();
	}

	@EventHandler
	public void onLiveFightWaveChangedEvent (LiveFightWaveChangedEvent event) {
		requestHintCheck();
	}

	@EventHandler
	public void onFeatureActivatedEvent (FeatureActivatedEvent event) {
		// Only auto-loot activation matters, since it turns the loot reminder off.
		if (!(event.getFeature() instanceof AutoLootFeature)) {
			return;
		}

		requestHintCheck();
	}

	@Override
	protected String getName () {
		return "looting_page_reminder_tutorial";
	}

	@Override
	protected int getCompleteStep () {
		// Nothing in this class advances the step.
		return Integer.MAX_VALUE;
	}

	private enum HintTarget {
		NONE,
		QUEST,
		LOOT
	}
}
