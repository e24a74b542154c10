/*
 * Queues requests to point a finger at a button (an actor), each tied to one page scope or to Home
 * Base when the page class is null, and shows them one at a time. Game ticks, page opens and the
 * closing of dialogs, custom screens and conversations all call trySuggest. It shows the first
 * queued suggestion that is ready, whose scope is open and whose actor is in the UI tree, but only
 * when it is not muted, not in cooldown and no dialog, screen, highlight or recent interaction
 * blocks it. A shown suggestion starts a shared cooldown and moves to the back of the queue until
 * it has been shown MAX_SUGGESTION_ATTEMPTS times. Clicking the target removes its suggestion,
 * through a listener that is kept attached only while that suggestion's scope is open.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.zombieoutpost.events.ConversationEndEvent;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.screens.ConversationScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnlockSuggestionsManager implements EventListener {

	/**
	 * After the first showing a suggestion is re-queued at the end, and after the second it is
	 * removed.
	 */
	public static final int MAX_SUGGESTION_ATTEMPTS = 2;
	public static final float DEFAULT_INITIAL_DELAY_SECONDS = 5f;
	/**
	 * The cooldown is shared by the whole queue, so after any finger is shown no suggestion can
	 * show for 10 seconds.
	 */
	public static final float SUGGESTION_COOLDOWN_SECONDS = 10f;
	public static final float DEFAULT_POINTER_MUTE_SECONDS = 4f;
	/**
	 * Suggestions are held back for this long after each markInteraction call.
	 */
	public static final float RECENT_INTERACTION_BLOCK_SECONDS = 3f;

	private static final Logger log = LoggerFactory.getLogger(UnlockSuggestionsManager.class);
	/**
	 * Public and mutable; when false, debugf and debugState log nothing and markInteraction skips
	 * its throttled log.
	 */
	public static boolean DEBUG = false;

	/**
	 * Insertion order, except that a suggestion that was shown but not used up moves to the end;
	 * trySuggest scans from the front and shows the first eligible entry.
	 */
	private final Array<UnlockSuggestion> queue = new Array<>();
	/**
	 * All three timestamps use TimeUtils.millis; while they are still zero, nothing is blocked,
	 * because nowMs minus zero is far past every window.
	 */
	private long cooldownUntilMs;
	private long mutedUntilMs;
	private long lastInteractionAtMs;
	private long lastInteractionDebugLogAtMs;
	/**
	 * The last state logged by debugState, so a repeated state logs once; UI events clear it so
	 * the next state logs again.
	 */
	private String lastDebugState;

	public UnlockSuggestionsManager() {
		// Registration is what makes the @EventHandler methods below receive ticks and UI events.
		API.get(EventModule.class).registerEventListener(this);
	}

	/**
	 * Base step: universal register function.
	 * If pageClass is null - suggestion is for Home Base.
	 * @param pageClass source page/tab scope, null for Home Base
	 * @param targetActor button to highlight
	 * @param delaySeconds delay before first processing
	 */
	public void suggest(Class<? extends APage> pageClass, Actor targetActor, float delaySeconds) {
		// Stamps the request time here, so the delay counts from the call and not from the next
		// tick.
		suggest(pageClass, targetActor, delaySeconds, TimeUtils.millis());
	}

	/**
	 * Home Base universal register function.
	 * @param targetActor button to highlight
	 * @param delaySeconds delay before first processing
	 */
	public void suggest(Actor targetActor, float delaySeconds) {
		suggest(null, targetActor, delaySeconds);
	}

	/**
	 * Convenience page version with default initial delay = 5s.
	 */
	public void suggest(Class<? extends APage> pageClass, Actor targetActor) {
		suggest(pageClass, targetActor, DEFAULT_INITIAL_DELAY_SECONDS);
	}

	/**
	 * Convenience Home Base version with default initial delay = 5s.
	 */
	public void suggest(Actor targetActor) {
		suggest(null, targetActor, DEFAULT_INITIAL_DELAY_SECONDS);
	}

	private void suggest(Class<? extends APage> pageClass, Actor targetActor, float delaySeconds, long nowMs) {
		if (targetActor == null) {
			String scope = pageClass == null ? "home_base" : pageClass.getSimpleName();
			log.warn("Unlock suggestion target is null for scope '{}'. Skipping request.", scope);
			return;
		}

		// Keep only the newest suggestion for the same button+scope.
		removeSuggestion(pageClass, targetActor);

		// This listener is built now but attached later by attachClickListenersForScope, so clicks
		// made while the scope is closed do not remove the suggestion.
		ClickListener onTargetClick = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Keeps ClickListener's own press and over tracking working before the removal
				// runs.
				super.clicked(event, x, y);

				// When button is clicked, remove the suggestion.
				removeSuggestion(pageClass, targetActor);
			}
		};

		// Example: at nowMs 1000 with a 5s delay, readyAtMs is 6000; a negative delay becomes 0 in
		// toMillis, so the entry is ready at once.
		long readyAtMs = nowMs + toMillis(delaySeconds);
		UnlockSuggestion suggestion = new UnlockSuggestion(pageClass, targetActor, readyAtMs, onTargetClick);
		queue.add(suggestion);
		debugf("queued {}", describeSuggestion(suggestion, nowMs));
		// Trying right away lets a zero-delay suggestion show without waiting for the next tick.
		trySuggest(nowMs);
	}

	/**
	 * Universal remove by page scope and target.
	 */
	public void removeSuggestion(Class<? extends APage> pageClass, Actor targetActor) {
		if (targetActor == null) return;

		// Only the first match is removed; suggest clears an earlier match before adding, so each
		// actor and scope pair has at most one entry. Scopes are compared by class identity, and a
		// null page class matches only Home Base entries.
		for (int i = 0; i < queue.size; i++) {
			UnlockSuggestion unlockSuggestion = queue.get(i);
			if (unlockSuggestion.targetActor == targetActor && unlockSuggestion.pageClass == pageClass) {
				debugf("removed {}", describeSuggestion(unlockSuggestion, TimeUtils.millis()));
				removeSuggestionAt(i);
				break;
			}
		}
	}

	public void mute(float durationSeconds) {
		long durationMs = toMillis(durationSeconds);
		if (durationMs <= 0L) return;

		long nowMs = TimeUtils.millis();
		// Mute can only be extended. Example: muted until 10000, a 0.5s mute at 9000 leaves 10000,
		// while a 2s mute gives 11000.
		mutedUntilMs = Math.max(mutedUntilMs, nowMs + durationMs);
		debugf("muted for {}s (untilMs={})", durationSeconds, mutedUntilMs);
	}

	public void markInteraction() {
		long nowMs = TimeUtils.millis();
		// getSafetyBlockReason refuses to show anything within RECENT_INTERACTION_BLOCK_SECONDS of
		// this time.
		lastInteractionAtMs = nowMs;
		// Limit interaction debug logs to once per 250ms.
		if (DEBUG && nowMs - lastInteractionDebugLogAtMs >= 250L) {
			lastInteractionDebugLogAtMs = nowMs;
			debugf("interaction marked");
		}
	}

	@EventHandler
	public void onPageOpenedEvent(PageOpenedEvent event) {
		debugf("page opened: {}", event.getAClass().getSimpleName());
		// Each UI transition clears the debug state and retries at once instead of waiting for a
		// tick.
		resetDebugState();
		trySuggest(TimeUtils.millis());
	}

	@EventHandler
	public void onGameTickEvent(GameTickEvent event) {
		// Polling on every tick is what lets delays, mute and cooldown run out and release queued
		// suggestions.
		trySuggest(TimeUtils.millis());
	}

	@EventHandler
	public void onDialogClosedEvent(DialogClosed event) {
		debugf("dialog closed: {}", event.getAClass().getSimpleName());
		resetDebugState();
		trySuggest(TimeUtils.millis());
	}

	@EventHandler
	public void onCustomScreenClosedEvent(CustomScreenClosedEvent event) {
		debugf("custom screen closed: {}", event.getAClass().getSimpleName());
		resetDebugState();
		trySuggest(TimeUtils.millis());
	}

	@EventHandler
	public void onConversationEndEvent(ConversationEndEvent event) {
		debugf("conversation ended: {}", event.getId());
		resetDebugState();
		trySuggest(TimeUtils.millis());
	}

	/**
	 * Checks in order: an empty queue, a current page that is not shown, listener syncing, mute,
	 * cooldown, then the safety checks and the scan. At most one finger is shown per call.
	 */
	private void trySuggest(long nowMs) {
		if (queue.size == 0) {
			debugState("idle_no_queue", null);
			return;
		}

		APage currentPage = PageManager.getCurrentPage();
		// A null scope means no current page, which Home Base entries match.
		Class<? extends APage> currentScope = currentPage == null ? null : currentPage.getClass();
		if (currentPage != null && !currentPage.isShown()) {
			debugState("blocked_current_page_not_shown", currentPage.getClass().getSimpleName());
			return;
		}

		// Listeners are synced before the mute and cooldown checks, so clicking a target still
		// removes its suggestion while showing is blocked.
		attachClickListenersForScope(currentScope);

		if (nowMs < mutedUntilMs) {
			debugState("blocked_muted", "remainingMs=" + (mutedUntilMs - nowMs));
			return;
		}

		if (nowMs < cooldownUntilMs) {
			debugState("blocked_cooldown", "remainingMs=" + (cooldownUntilMs - nowMs));
			return;
		}

		String safetyBlockReason = getSafetyBlockReason(nowMs);
		if (safetyBlockReason != null) {
			debugState("blocked_" + safetyBlockReason, null);
			return;
		}

		// Only the first reason is kept, and it is used only for the debug log.
		String waitReason = null;
		for (int i = 0; i < queue.size; i++) {
			UnlockSuggestion unlockSuggestion = queue.get(i);
			if (unlockSuggestion.readyAtMs > nowMs) {
				// Not-ready entries give a wait reason only when they belong to the current scope,
				// so entries for other pages do not fill the log.
				if (waitReason == null && isScopeMatching(unlockSuggestion, currentScope)) {
					waitReason = "initial_delay remainingMs=" + (unlockSuggestion.readyAtMs - nowMs) + " " + describeSuggestion(unlockSuggestion, nowMs);
				}
				continue;
			}

			if (!isScopeOpen(unlockSuggestion, currentScope)) {
				if (waitReason == null) waitReason = "scope_not_open " + describeSuggestion(unlockSuggestion, nowMs);
				continue;
			}
			if (!isTargetAvailable(unlockSuggestion.targetActor)) {
				// A target that has left the UI tree loses its click listener until it is back in
				// the tree.
				detachTargetClickListener(unlockSuggestion);
				if (waitReason == null) waitReason = "target_not_available " + describeSuggestion(unlockSuggestion, nowMs);
				continue;
			}

			GameUI.getUIHighlightSystem().showFinger(unlockSuggestion.targetActor);
			unlockSuggestion.attemptsShown++;
			// Set from the time of this showing, not added to any earlier cooldown.
			cooldownUntilMs = nowMs + toMillis(SUGGESTION_COOLDOWN_SECONDS);
			debugf("showed {}", describeSuggestion(unlockSuggestion, nowMs));
			debugState("suggestion_shown", describeSuggestion(unlockSuggestion, nowMs));

			// Example: queue [A, B], and A shows for the first time, giving [B, A]; after the
			// cooldown B gets its turn, and A's second showing removes it.
			if (unlockSuggestion.attemptsShown >= MAX_SUGGESTION_ATTEMPTS) {
				removeSuggestionAt(i);
			} else {
				// Move to queue end for a later attempt.
				queue.removeIndex(i);
				queue.add(unlockSuggestion);
				debugf("re-queued {}", describeSuggestion(unlockSuggestion, nowMs));
			}

			// Returning here keeps the rule of one finger per call.
			return;
		}

		if (waitReason != null) {
			debugState("waiting", waitReason);
		} else {
			debugState("waiting_no_scope_candidate", "currentPage=" + (currentScope == null ? "none" : currentScope.getSimpleName()) + " queueSize=" + queue.size);
		}
	}

	private void attachClickListenersForScope(Class<? extends APage> currentScope) {
		// Keep click listeners attached only while the scope is open and the target is in the UI tree.
		for (int i = 0; i < queue.size; i++) {
			UnlockSuggestion unlockSuggestion = queue.get(i);

			if (!isScopeOpen(unlockSuggestion, currentScope)) {
				detachTargetClickListener(unlockSuggestion);
				continue;
			}

			if (!isTargetAvailable(unlockSuggestion.targetActor)) {
				detachTargetClickListener(unlockSuggestion);
				continue;
			}

			attachTargetClickListener(unlockSuggestion);
		}
	}

	private boolean isScopeMatching(UnlockSuggestion unlockSuggestion, Class<? extends APage> currentScope) {
		// Used only for the wait reason. A Home Base entry matches when there is no current page,
		// and a page entry matches when it has the same class.
		if (unlockSuggestion.pageClass == null) {
			return currentScope == null;
		}
		return unlockSuggestion.pageClass.equals(currentScope);
	}

	private boolean isScopeOpen(UnlockSuggestion unlockSuggestion, Class<? extends APage> currentScope) {
		// A Home Base entry needs no page open at all; a page entry needs its class to be the
		// current page and PageManager to report it open.
		if (unlockSuggestion.pageClass == null) {
			return !PageManager.isAnyOpen();
		}
		if (currentScope == null) return false;
		if (!unlockSuggestion.pageClass.equals(currentScope)) return false;
		return PageManager.isOpen(unlockSuggestion.pageClass);
	}

	private String getSafetyBlockReason(long nowMs) {
		// The order of the checks decides which reason is reported; the conversation check comes
		// before the general custom-screen check so it gets its own label.
		if (CustomScreenManager.isOpen(ConversationScreen.class)) return "conversation_open";
		if (DialogManager.isAnyOpen()) return "dialog_open";
		if (CustomScreenManager.isAnyOpen()) return "custom_screen_open";

		long interactionBlockMs = toMillis(RECENT_INTERACTION_BLOCK_SECONDS);
		// Example: an interaction at 10000 blocks at 12500, since 2500 < 3000, and is passed at
		// 13000.
		if (nowMs - lastInteractionAtMs < interactionBlockMs) return "recent_interaction";

		GameUI gameUI = GameUI.get();
		if (gameUI == null || !gameUI.isInitialized()) return "game_ui_not_ready";

		HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
		// With no highlight system the highlight checks are skipped and nothing is blocked.
		if (highlightSystem == null) return null;
		if (highlightSystem.isActive()) return "highlight_active";
		if (highlightSystem.isFingerVisible()) return "finger_visible";

		return null;
	}

	private boolean isTargetAvailable(Actor actor) {
		GameUI gameUI = GameUI.get();
		if (gameUI == null || !gameUI.isInitialized()) return false;
		if (actor == null) return false;
		// An actor that is built but not under the root UI counts as unavailable and is never
		// pointed at.
		return actor.isDescendantOf(gameUI.getRootUI());
	}

	private void attachTargetClickListener(UnlockSuggestion unlockSuggestion) {
		// The flag keeps the same listener from being added twice or removed when absent.
		if (unlockSuggestion.clickListenerAttached) return;
		unlockSuggestion.targetActor.addListener(unlockSuggestion.removeOnClickListener);
		unlockSuggestion.clickListenerAttached = true;
	}

	private void detachTargetClickListener(UnlockSuggestion unlockSuggestion) {
		if (!unlockSuggestion.clickListenerAttached) return;
		unlockSuggestion.targetActor.removeListener(unlockSuggestion.removeOnClickListener);
		unlockSuggestion.clickListenerAttached = false;
	}

	private void removeSuggestionAt(int index) {
		// An index out of range is ignored rather than thrown.
		if (index < 0 || index >= queue.size) return;
		UnlockSuggestion suggestion = queue.removeIndex(index);
		detachTargetClickListener(suggestion);
		debugf("removed@{} {}", index, describeSuggestion(suggestion, TimeUtils.millis()));
	}

	private long toMillis(float seconds) {
		// Truncates toward zero after clamping negatives, e.g. 2.5s gives 2500ms and -1s gives 0.
		return (long) (Math.max(0f, seconds) * 1000f);
	}

	private void debugf(String message, Object... args) {
		if (!DEBUG) return;
		log.info("[UnlockSuggestions] " + message, args);
	}

	private void debugState(String state, String details) {
		if (!DEBUG) return;
		// A null state or a state the same as the last one logs nothing.
		if (state == null || state.equals(lastDebugState)) return;

		lastDebugState = state;
		if (details == null || details.isEmpty()) {
			log.info("[UnlockSuggestions] state={}", state);
		} else {
			log.info("[UnlockSuggestions] state={} details={}", state, details);
		}
	}

	private void resetDebugState() {
		lastDebugState = null;
	}

	private String describeSuggestion(UnlockSuggestion unlockSuggestion, long nowMs) {
		if (unlockSuggestion == null) return "null_suggestion";
		String pageName = unlockSuggestion.pageClass == null ? "home_base" : unlockSuggestion.pageClass.getSimpleName();
		String targetName = unlockSuggestion.targetActor == null ? "null" : unlockSuggestion.targetActor.getClass().getSimpleName();
		return "scope=" + pageName
			+ " target=" + targetName
			+ " attempts=" + unlockSuggestion.attemptsShown + "/" + MAX_SUGGESTION_ATTEMPTS
			+ " readyInMs=" + Math.max(0L, unlockSuggestion.readyAtMs - nowMs);
	}

	/**
	 * One queued request. Only the listener-attached flag and the shown count change after
	 * construction.
	 */
	private static class UnlockSuggestion {
		private final Class<? extends APage> pageClass; // null => Home Base
		private final Actor targetActor;
		private final long readyAtMs;
		private final ClickListener removeOnClickListener;
		private boolean clickListenerAttached;
		private int attemptsShown;

		private UnlockSuggestion(Class<? extends APage> pageClass, Actor targetActor, long readyAtMs, ClickListener removeOnClickListener) {
			this.pageClass = pageClass;
			this.targetActor = targetActor;
			this.readyAtMs = readyAtMs;
			this.removeOnClickListener = removeOnClickListener;
		}
	}
}
