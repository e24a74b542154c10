/*
 * Queues startup popups and shows them one per game tick once the game has started. Each request
 * pairs a weight with a check that decides whether it may appear now and an action that shows it,
 * and the queue is kept sorted by weight, highest first. Each tick shows and removes the first
 * request whose check and action both succeed. When the queue empties, tick work stops until
 * another request is enqueued.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.migrators.data.MigratorV23Response;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.IStartupPopupDialog;
import com.dralevia.zombieoutpost.ui.dialogs.misc.DiscordDialog;
import com.dralevia.zombieoutpost.ui.dialogs.misc.ShowNotificationsWidget;
import com.dralevia.zombieoutpost.ui.dialogs.misc.V23MigrationDialog;

public class GameStartPopupManager implements EventListener {
    private final Array<StartupPopupRequest> popUpQueue = new Array<>();;
    /**
     * Set by the first enqueue, so the constructor's own requests make it true before any event
     * arrives.
     */
    private boolean systemEnabled;
    private boolean gameStarted;
    private boolean tickChecksEnabled;

    public GameStartPopupManager () {
        // Registering makes the annotated handlers below receive start and tick events.
        API.get(EventModule.class).registerEventListener(this);

        // insert priority popups
        this.enqueuePopup(new StartupPopupRequest(0, () -> API.get(SaveData.class).get().getShroomgratorResponse() != null, () -> {
            // Its check only tests that a migration response exists and skips canShow, so it can
            // appear even while other dialogs are open; a returned dialog instance counts as
            // shown.
            MigratorV23Response shroomgratorResponse = API.get(SaveData.class).get().getShroomgratorResponse();
            DialogManager.get(V23MigrationDialog.class).setData(shroomgratorResponse);
            return DialogManager.show(V23MigrationDialog.class) != null;
        }));

        // default popups
        this.enqueuePopup(new StartupPopupRequest(0, () -> canShow(DialogManager.get(ShowNotificationsWidget.class)), () -> DialogManager.show(ShowNotificationsWidget.class) != null));
        this.enqueuePopup(new StartupPopupRequest(0, () -> canShow(DialogManager.get(DiscordDialog.class)), () -> DialogManager.show(DiscordDialog.class) != null));
    }

    @EventHandler
    public void onGameStarted(GameStartEvent gameStartEvent) {
        this.gameStarted = true;
        // An empty queue leaves ticks off until an enqueue turns them on.
        this.tickChecksEnabled = this.systemEnabled && !this.popUpQueue.isEmpty();
    }

    @EventHandler
    public void onGameTickEvent(GameTickEvent gameTickEvent) {
        if (!this.tickChecksEnabled) {
            return;
        }
        processQueue();
    }

    private void processQueue() {
        if (this.popUpQueue.isEmpty()) {
            this.tickChecksEnabled = false;
            return;
        }

        // At most one popup is shown per call, and the break after removal keeps the loop from
        // skipping the element shifted into index i. A failed check or a false show leaves the
        // request queued and moves on to the next one.
        for (int i = 0; i < this.popUpQueue.size; ++i) {
            StartupPopupRequest request = this.popUpQueue.get(i);
            if (request.canShowChecker.canShowNow()) {
                if (request.showAction.show()) {
                    this.popUpQueue.removeIndex(i);
                    break;
                }
            }
        }

        // last tick check
        if (this.popUpQueue.isEmpty()) {
            this.tickChecksEnabled = false;
        }
    }

    public void enqueuePopup(final StartupPopupRequest request) {
        if (request == null) {
            return;
        }

        // Records that requests exist, which onGameStarted needs before it turns ticks on.
        this.systemEnabled = true;

        // insert request
        this.popUpQueue.add(request);

        // sort pool by weight
        this.sortQueueByWeight();

        // enable ticks if the game has already started
        if (this.gameStarted) {
            this.tickChecksEnabled = true;
        }
    }

    // heavier requests come first
    private void sortQueueByWeight() {
        // o2 is compared to o1, so weight 5 sorts before weight 0.
        this.popUpQueue.sort((o1, o2) -> Integer.compare(o2.weight, o1.weight));
    }

    /**
     * Blocks while any dialog or custom screen is open or the highlight system is active, so
     * queued popups appear one after another. Otherwise a dialog implementing IStartupPopupDialog
     * decides through shouldPopup, and any other object passes.
     */
    public static boolean canShow(final Object eager) {
        if (DialogManager.isAnyOpen()) {
            return false;
        }
        if (CustomScreenManager.isAnyOpen()) {
            return false;
        }

        if (GameUI.getUIHighlightSystem().isActive()) {
            return false;
        }

        if (eager instanceof IStartupPopupDialog) {
            IStartupPopupDialog dialogEager = (IStartupPopupDialog) eager;
            return dialogEager.shouldPopup();
        }

        return true;
    }

    public interface CanShowChecker {
        boolean canShowNow();
    }

    public interface ShowAction {
        /**
         * Make the popup show
         * @return true if allow to terminate, false if need to keep trying
         * */
        boolean show();
    }

    /**
     * Priority of a startup popup as GameStartPopupData declares it; no constant is in use yet.
     */
    public enum PopupPriority {
    }

    public static class StartupPopupRequest {
        private final int weight;
        private final CanShowChecker canShowChecker;
        private final ShowAction showAction;

        /**
         * Weight may be any int; a null checker or action is rejected here so processQueue can
         * call them unchecked.
         */
        public StartupPopupRequest(int weight, CanShowChecker canShowChecker, ShowAction showAction) {
            if (canShowChecker == null) throw new IllegalArgumentException("canShowChecker can not be null");
            if (showAction == null) throw new IllegalArgumentException("showAction can not be null");
            this.weight = weight;
            this.canShowChecker = canShowChecker;
            this.showAction = showAction;
        }
    }
}
