/*
 * Shows a cue on the HUD button that belongs to a campaign's active presenter. execute checks the
 * payload and drops the action when another highlight is running. While a dialog or custom screen
 * is open, it defers the action to the startup popup queue instead. showHighlight clears whatever
 * this instance attached before, adds a click listener to the button and then picks a mode. Soft
 * mode (FINGER, timed, not dimmed) adds a red badge and shows the finger twice, three seconds
 * apart; every other combination hands the indicator, dim, delay and auto-hide to the shared
 * HighlightSystem. The active* fields record what is attached or scheduled so that each clear*
 * method can undo it.
 */
package com.dralevia.zombieoutpost.shop.and.offers.actions.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.zombieoutpost.logic.GameStartPopupManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.shop.and.offers.actions.IOfferActionHandler;
import com.dralevia.zombieoutpost.shop.and.offers.managers.hud.HudSpineOfferButton;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enables highlight flow for a HUD button resolved by campaign context.
 * <p>
 * Campaign id is taken from parsed action data when provided, otherwise from runtime trigger context.
 */
public class HighlightHudButtonActionHandler implements IOfferActionHandler<HighlightHudButtonActionData> {

    private static final Logger log = LoggerFactory.getLogger(HighlightHudButtonActionHandler.class);
    /**
     * One shared token, passed to GameStartPopupManager.canShow as the show condition of every
     * deferred highlight.
     */
    private static final Object HIGHLIGHT_QUEUE_MARKER = new Object();
    private static final int HIGHLIGHT_QUEUE_WEIGHT = 0;
    /**
     * Arrow placement for the non-soft mode. The angle 90 and padding 100 are passed unchanged to
     * showArrow.
     */
    private static final float DEFAULT_ARROW_PAD = 100f;
    private static final int DEFAULT_ARROW_ANGLE = 90;
    /**
     * Gap between the first and second soft finger pulse, counted from when the first pulse is
     * shown.
     */
    private static final float SOFT_SECOND_FINGER_DELAY_SECONDS = 3f;
    /**
     * A duration at or below this means no auto-hide timer. A positive duration is also one of the
     * three conditions for soft mode.
     */
    private static final float NO_AUTO_HIDE_DURATION_SECONDS = 0f;

    /**
     * Button table and listener attached by showHighlight. Both are set together and cleared
     * together by clearTargetClickListener.
     */
    private Table activeTargetTable;
    private ClickListener activeTargetClickListener;
    /**
     * Holds only a badge this handler added, so clearSoftBadge never removes a badge the button
     * already had.
     */
    private NotificationWidget.Wrapper activeSoftBadgeWrapper;
    /**
     * Pending soft-mode timers. Each task nulls its own field when it runs, so a later cancel
     * finds nothing to cancel.
     */
    private Timer.Task activeSoftFirstFingerTask;
    private Timer.Task activeSoftSecondFingerTask;
    /**
     * Root UI table that holds the capture listener ending the soft cue on any touch.
     */
    private Table activeSoftAnyPressLayer;
    private ClickListener activeSoftAnyPressListener;

    /**
     * Checks run in order: null data, empty campaign id, missing HighlightSystem, a highlight
     * already running, then open modal UI. Each failure logs and drops the action, except the
     * modal case, which queues it.
     */
    @Override
    public void execute(HighlightHudButtonActionData data) {
        if (data == null) {
            log.warn("Missing action data for HIGHLIGHT_HUD_BUTTON.");
            return;
        }

        String effectiveCampaignId = data.getCampaignId();
        if (effectiveCampaignId == null || effectiveCampaignId.isEmpty()) {
            log.warn("Missing campaign id for HIGHLIGHT_HUD_BUTTON.");
            return;
        }

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        if (highlightSystem == null) {
            log.warn("HighlightSystem is unavailable for HIGHLIGHT_HUD_BUTTON action.");
            return;
        }

        // A running highlight is not interrupted, and this action is discarded rather than queued.
        if (highlightSystem.isActive()) {
            log.debug("Skipping HIGHLIGHT_HUD_BUTTON action for campaign '{}' because a highlight is already active.", effectiveCampaignId);
            return;
        }

        if (isModalSurfaceOpen()) {
            enqueueDeferredHighlight(data, effectiveCampaignId);
            return;
        }

        showHighlight(data, effectiveCampaignId, highlightSystem);
    }

    private boolean isModalSurfaceOpen() {
        return DialogManager.isAnyOpen() || CustomScreenManager.isAnyOpen();
    }

    /**
     * The queued request captures data and id. Its show step fetches the HighlightSystem again at
     * run time and returns true whatever showHighlight then does.
     */
    private void enqueueDeferredHighlight(HighlightHudButtonActionData data, String effectiveCampaignId) {
        GameStartPopupManager popupManager = API.get(GameStartPopupManager.class);
        popupManager.enqueuePopup(new GameStartPopupManager.StartupPopupRequest(
            HIGHLIGHT_QUEUE_WEIGHT,
            () -> GameStartPopupManager.canShow(HIGHLIGHT_QUEUE_MARKER),
            () -> {
                HighlightSystem currentHighlightSystem = GameUI.getUIHighlightSystem();
                showHighlight(data, effectiveCampaignId, currentHighlightSystem);
                return true;
            }
        ));
        log.debug("Queued HIGHLIGHT_HUD_BUTTON action for campaign '{}' until modal UI closes.", effectiveCampaignId);
    }

    /**
     * Resolves the button from the campaign's active presenter, whose actor must be a Table. It
     * then either starts the soft cue or configures the HighlightSystem callbacks before showing
     * the indicator.
     */
    private void showHighlight(HighlightHudButtonActionData data, String effectiveCampaignId, HighlightSystem highlightSystem) {
        OffersManager offersManager = OffersManager.get();
        IOfferPresenter presenter = offersManager.getCampaignManager().getActivePresenter(effectiveCampaignId);
        if (presenter == null) {
            log.warn("Unable to resolve active presenter for campaign '{}' in HIGHLIGHT_HUD_BUTTON action.", effectiveCampaignId);
            return;
        }

        Actor presenterActor = presenter.getActor();
        if (!(presenterActor instanceof Table)) {
            String actorType = presenterActor == null ? "null" : presenterActor.getClass().getSimpleName();
            log.warn("Active presenter actor for campaign '{}' is not a Table (actual type: {}).", effectiveCampaignId, actorType);
            return;
        }

        Table presenterTable = (Table) presenterActor;
        // Re-check immediately before mutating listeners to avoid replacing an active highlight callback.
        if (highlightSystem.isActive()) {
            log.debug("Skipping HIGHLIGHT_HUD_BUTTON action for campaign '{}' because a highlight is already active.", effectiveCampaignId);
            return;
        }
        // Each field holds only one listener, task or badge, so anything left by a previous
        // highlight from this handler is detached before the new listener is stored.
        clearTargetClickListener();
        clearSoftFingerTasks();
        clearSoftBadge();
        clearSoftAnyPressListener();
        // The listener is built with onTargetClicked as its callback, which also tears down all
        // soft-mode state.
        ClickListener targetClickListener = UIUtils.getHighlightCancelListener(presenterTable, this::onTargetClicked);
        presenterTable.addListener(targetClickListener);
        activeTargetTable = presenterTable;
        activeTargetClickListener = targetClickListener;

        // Soft mode returns here, so none of the HighlightSystem callbacks below are set for it.
        if (isSoftFingerAction(data)) {
            showSoftFingerCue(presenterTable, highlightSystem, data.getDelaySeconds());
            return;
        }

        // On failure only the listener just added is removed, since soft state was already cleared
        // above.
        Cell<?> targetCell = UIUtils.findCell(presenterTable);
        if (targetCell == null) {
            log.warn("Unable to resolve hud button cell from active presenter for campaign '{}' in HIGHLIGHT_HUD_BUTTON action.", effectiveCampaignId);
            clearTargetClickListener();
            return;
        }

        // dim=true gives alpha 0.67 and dim=false gives 0. The value goes to whichever show method
        // runs below.
        float dimAlpha = data.isDim() ? 0.67f : 0f;
        // Removes the target listener once the highlight is disabled, whether by the timer, an
        // outside click or the HighlightSystem itself.
        highlightSystem.setAfterDisableRunnable(this::clearTargetClickListener);
        // Only the start delay is passed; there is no pre-enable action.
        highlightSystem.setPreEnableRunnable(null, data.getDelaySeconds());
        // For example, duration=5 schedules disableHighlight 5 seconds after enable. Otherwise
        // null replaces any runnable left from an earlier highlight.
        if (data.getDurationSeconds() > NO_AUTO_HIDE_DURATION_SECONDS) {
            highlightSystem.setAfterEnableRunnable(highlightSystem::disableHighlight, data.getDurationSeconds());
        } else {
            highlightSystem.setAfterEnableRunnable(null);
        }
        // Null is set explicitly in the else branch so an earlier highlight's outside-click
        // behaviour does not carry over.
        if (data.isElsewhereHideOnClick()) {
            highlightSystem.setOnBlackLayerClicked(highlightSystem::disableHighlight);
        } else {
            highlightSystem.setOnBlackLayerClicked(null);
        }
        // Anything other than FINGER, including a null indicator, shows the arrow.
        if (data.getIndicator() == HighlightHudButtonIndicator.FINGER) {
            highlightSystem.showOverlayFinger(targetCell, dimAlpha);
        } else {
            highlightSystem.showArrow(targetCell, DEFAULT_ARROW_ANGLE, DEFAULT_ARROW_PAD, dimAlpha);
        }
    }

    /**
     * Soft mode needs all three conditions: FINGER, a positive duration and dim=false. For
     * example, FINGER with duration 5 and dim=false is soft, while the same with dim=true takes
     * the HighlightSystem path. The duration value itself is not used by the soft path.
     */
    private boolean isSoftFingerAction(HighlightHudButtonActionData data) {
        if (data == null) {
            return false;
        }
        return data.getIndicator() == HighlightHudButtonIndicator.FINGER
            && data.getDurationSeconds() > NO_AUTO_HIDE_DURATION_SECONDS
            && !data.isDim();
    }

    /**
     * The badge and any-press listener appear at once; only the finger waits for the delay. A
     * delay of 0 shows the first pulse immediately, without a timer.
     */
    private void showSoftFingerCue(final Table buttonTable, final HighlightSystem highlightSystem, float delaySeconds) {
        if (buttonTable == null || highlightSystem == null) {
            return;
        }

        showSoftBadgeIfNeeded(buttonTable);
        registerSoftAnyPressListener(highlightSystem);

        if (delaySeconds <= 0f) {
            showSoftFingerPulse(buttonTable, highlightSystem);
            return;
        }

        activeSoftFirstFingerTask = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // Cleared first, so clearSoftFirstFingerTask does not cancel a task that has
                // already run.
                activeSoftFirstFingerTask = null;
                // If the button left the highlight root UI during the delay, no pulse is shown.
                // The badge and listeners stay until the next touch.
                if (!buttonTable.isDescendantOf(highlightSystem.getRootUI())) {
                    return;
                }
                showSoftFingerPulse(buttonTable, highlightSystem);
            }
        }, delaySeconds);
    }

    private void showSoftFingerPulse(final Table buttonTable, final HighlightSystem highlightSystem) {
        if (buttonTable == null || highlightSystem == null) {
            return;
        }

        if (!buttonTable.isDescendantOf(highlightSystem.getRootUI())) {
            return;
        }

        // The first pulse also schedules the second one 3 seconds later.
        highlightSystem.showFinger(buttonTable);
        scheduleSecondSoftFingerPulse(buttonTable, highlightSystem);
    }

    private void scheduleSecondSoftFingerPulse(final Table buttonTable, final HighlightSystem highlightSystem) {
        // Cancels any earlier second-pulse task, so at most one is pending.
        clearSoftSecondFingerTask();
        activeSoftSecondFingerTask = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                activeSoftSecondFingerTask = null;
                if (!buttonTable.isDescendantOf(highlightSystem.getRootUI())) {
                    // The any-press listener goes after the second pulse or when the button is
                    // gone. The badge and target listener stay until the button is clicked.
                    clearSoftAnyPressListener();
                    return;
                }
                highlightSystem.showFinger(buttonTable);
                clearSoftAnyPressListener();
            }
        }, SOFT_SECOND_FINGER_DELAY_SECONDS);
    }

    /**
     * Registered as a capture listener on the root UI, so it sees every touch before the touched
     * actor does. touchDown returns false and does not stop the event.
     */
    private void registerSoftAnyPressListener(HighlightSystem highlightSystem) {
        clearSoftAnyPressListener();
        // Without a root UI nothing is registered, and the soft cue then ends only when the target
        // is clicked.
        if (highlightSystem == null || highlightSystem.getRootUI() == null) {
            return;
        }

        activeSoftAnyPressLayer = highlightSystem.getRootUI();
        activeSoftAnyPressListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                clearSoftFingerTasks();
                clearSoftBadge();
                clearSoftAnyPressListener();
                clearTargetClickListener();
                return false;
            }
        };
        activeSoftAnyPressLayer.addCaptureListener(activeSoftAnyPressListener);
    }

    /**
     * Only HudSpineOfferButton presenters get a badge, and only when their button has no attached
     * notification widget.
     */
    private void showSoftBadgeIfNeeded(Table buttonTable) {
        OffsetButton badgeButton = resolveBadgeButton(buttonTable);
        if (badgeButton == null) {
            return;
        }
        if (hasVisibleNotificationBadge(badgeButton)) {
            return;
        }

        NotificationWidget.Wrapper wrapper = new NotificationWidget.Wrapper();
        // Touch is disabled so the badge does not take taps aimed at the button.
        wrapper.setTouchable(Touchable.disabled);
        wrapper.setNotificationAlignment(18);
        wrapper.addNotificationWidget(INotificationProvider.Priority.RED);
        wrapper.getNotificationWidget().showAnim();
        badgeButton.addActor(wrapper);
        wrapper.toFront();
        activeSoftBadgeWrapper = wrapper;
    }

    private OffsetButton resolveBadgeButton(Table presenterTable) {
        if (presenterTable instanceof HudSpineOfferButton) {
            return ((HudSpineOfferButton) presenterTable).getButtonWrapper();
        }
        return null;
    }

    /**
     * A widget counts as visible when it exists and has a parent. Its visibility flag is not
     * checked.
     */
    private boolean hasVisibleNotificationBadge(OffsetButton button) {
        if (button == null) {
            return false;
        }
        NotificationWidget notificationWidget = button.getNotificationWidget();
        return notificationWidget != null && notificationWidget.getParent() != null;
    }

    /**
     * A target click ends soft mode completely: timers, badge, any-press listener and this
     * listener itself.
     */
    private void onTargetClicked() {
        clearSoftFingerTasks();
        clearSoftBadge();
        clearSoftAnyPressListener();
        clearTargetClickListener();
    }

    private void clearSoftBadge() {
        if (activeSoftBadgeWrapper == null) {
            return;
        }
        activeSoftBadgeWrapper.remove();
        activeSoftBadgeWrapper = null;
    }

    private void clearSoftFingerTasks() {
        clearSoftFirstFingerTask();
        clearSoftSecondFingerTask();
    }

    private void clearSoftFirstFingerTask() {
        if (activeSoftFirstFingerTask == null) {
            return;
        }
        activeSoftFirstFingerTask.cancel();
        activeSoftFirstFingerTask = null;
    }

    private void clearSoftSecondFingerTask() {
        if (activeSoftSecondFingerTask == null) {
            return;
        }
        activeSoftSecondFingerTask.cancel();
        activeSoftSecondFingerTask = null;
    }

    /**
     * Both fields are reset even when only one was set, so the pair is never left half-filled.
     */
    private void clearSoftAnyPressListener() {
        if (activeSoftAnyPressLayer == null || activeSoftAnyPressListener == null) {
            activeSoftAnyPressLayer = null;
            activeSoftAnyPressListener = null;
            return;
        }
        activeSoftAnyPressLayer.removeCaptureListener(activeSoftAnyPressListener);
        activeSoftAnyPressLayer = null;
        activeSoftAnyPressListener = null;
    }

    /**
     * Also runs as the HighlightSystem after-disable runnable, so it must handle being called when
     * nothing is attached.
     */
    private void clearTargetClickListener() {
        if (activeTargetTable == null || activeTargetClickListener == null) {
            activeTargetTable = null;
            activeTargetClickListener = null;
            return;
        }
        activeTargetTable.removeListener(activeTargetClickListener);
        activeTargetTable = null;
        activeTargetClickListener = null;
    }
}
