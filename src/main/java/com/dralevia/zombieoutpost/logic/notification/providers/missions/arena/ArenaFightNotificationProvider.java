/*
 * Decides whether the arena fight entry and each opponent's fight button show a notification,
 * based on the fight vouchers the player holds. Its event handlers ask NotificationsManager to
 * refresh it when vouchers change, a fight ends, arena data loads or power changes. When the
 * voucher balance is zero or less, the count is borrowed from
 * PurchaseFightVouchersNotificationProvider. The chosen priority is copied onto the fight buttons
 * in ArenaOpponentsDialog.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.arena;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.zombieoutpost.data.arena.ArenaOpponentsData;
import com.dralevia.zombieoutpost.data.arena.response.ArenaEnterResponseData;
import com.dralevia.zombieoutpost.events.ArenaDataLoadedEvent;
import com.dralevia.zombieoutpost.events.ArenaFightOverEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.missions.PowerChangedEvent;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.pages.ArenaOpponentsDialog;
import com.dralevia.zombieoutpost.ui.widgets.arena.ArenaOpponentRowWidget;

public class ArenaFightNotificationProvider extends ANotificationProvider implements EventListener {


    /**
     * Highest rank that gets the ORANGE reminder once the fake fights are done; ranks 1 to 3
     * qualify, so rank 2 gives ORANGE while rank 0 or rank 4 keeps RED.
     */
    private static final int HOARD_TICKETS_MAX_RANK = 3;



    public ArenaFightNotificationProvider() {
        NotificationsManager.addDependency(this, ArenaFreeFightVoucherNotificationProvider.class);
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onMissionCurrencyChangedEvent(MissionCurrencyChangedEvent event) {
        if(event.getCurrencyType() == CustomCurrency.FIGHT_VOUCHER) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onArenaFightOver(ArenaFightOverEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onArenaDataLoaded(ArenaDataLoadedEvent event) {
        // Arena data loading uses the forced refresh, unlike the other handlers; the newly loaded
        // rank and opponent data feed both the priority and the count.
        NotificationsManager.forceUpdateNotificationState(this);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPowerChanged(PowerChangedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }


    @Override
    public void updateNotificationPriority() {
        // keep red priority until the fake fights are done
        if (!ArenaManager.areFakeFightsCompleted()) {
            minPriority = INotificationProvider.Priority.RED;
            updateArenaFightButtonsNotificationPriority();
            return;
        }
        // lower priority to orange for players in the top ranks
        INotificationProvider.Priority priority = suppressSpendReminderForHighRank() ? INotificationProvider.Priority.ORANGE : INotificationProvider.Priority.RED;
        // Fight buttons are refreshed only when arena enter data is cached; otherwise minPriority
        // is set and the opponents dialog is left untouched.
        if (API.get(ArenaManager.class).getCachedArenaEnterData() == null) {
            minPriority = priority;
        } else {

            minPriority = priority;

            updateArenaFightButtonsNotificationPriority();
        }
    }

    /**
     * Starts from the fight voucher balance. After the fake fights, vouchers with no cached
     * opponents count as 0, e.g. 3 vouchers and an empty opponent list give 0; before the fake
     * fights the balance counts even without opponents.
     */
    @Override
    public void updateNotificationCount() {
        notificationCount = 0;
        notificationCount = CustomCurrencyBank.getAmount(CustomCurrency.FIGHT_VOUCHER);
        if (notificationCount > 0 && ArenaManager.areFakeFightsCompleted()
            && !hasReportedOpponents()) {
            notificationCount = 0;
            return;
        }
        if (notificationCount <= 0) {
            // fight vouchers are empty - check if there is rewarded video available

            PurchaseFightVouchersNotificationProvider notification = NotificationsManager.getNotification(PurchaseFightVouchersNotificationProvider.class);
            // Recomputes the purchase provider's count first, so the copied value is current
            // rather than left over from its last refresh.
            notification.updateNotificationCount();
            notificationCount = notification.getNotificationCount();
        }
    }

    /**
     * Applies minPriority, and whatever notificationCount holds at call time, to every opponent
     * row's fight button.
     */
    private void updateArenaFightButtonsNotificationPriority() {
        ArenaOpponentsDialog arenaOpponentsDialog = DialogManager.get(ArenaOpponentsDialog.class);

        Array<ArenaOpponentRowWidget> widgets = arenaOpponentsDialog.getOpponentsContainer().getWidgets();
        if (widgets == null) return;

        for (final ArenaOpponentRowWidget widget : widgets) {
            CostOffsetButton fightButton = widget.getFightButton();
            updateFightButtonNotification(fightButton, widget.getData().getPower());
        }
    }

    /**
     * Adds a notification widget to the button on first use, then sets its priority; the widget is
     * shown for a positive count and hidden otherwise.
     */
    private void updateFightButtonNotification(CostOffsetButton fightButton, String targetPower) {
        if (fightButton.getNotificationWidget() == null) {
            fightButton.addNotificationWidget();
        }
        fightButton.getNotificationWidget().setPriority(minPriority);

        if (notificationCount > 0) {
            fightButton.showNotification();
        } else {
            fightButton.hideNotification();
        }
    }



    /**
     * Missing cached opponent data counts the same as an empty opponent list.
     */
    private boolean hasReportedOpponents() {
        ArenaOpponentsData cachedOpponentsData = API.get(ArenaManager.class).getCachedOpponentsData();

        if (cachedOpponentsData == null) {
            return false;
        }

        return cachedOpponentsData.getOpponents().notEmpty();
    }

    /**
     * False before the fake fights are done or when no enter data is cached, so those cases keep
     * RED.
     */
    private boolean suppressSpendReminderForHighRank() {
        if (!ArenaManager.areFakeFightsCompleted()) {
            return false;
        }

        ArenaEnterResponseData enterData = API.get(ArenaManager.class).getCachedArenaEnterData();
        if (enterData == null) {
            return false;
        }

        int rank = enterData.getRank();
        return rank > 0 && rank <= HOARD_TICKETS_MAX_RANK;
    }

}
