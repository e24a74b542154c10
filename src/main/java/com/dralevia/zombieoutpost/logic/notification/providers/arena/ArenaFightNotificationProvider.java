/*
 * Counts banked fight vouchers as arena notifications, but only when ArenaManager reports the
 * player's power is at least that of some opponent. It recalculates through NotificationsManager
 * after voucher changes, finished fights, arena data loads and power changes. Priority stays red
 * until fake fights are completed; after that it becomes orange when the player's last rank is 1
 * to 8. Each priority update also sets that priority on every fight button of the arena page and
 * shows or hides their badges, using whatever notificationCount holds at that moment.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.arena;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.ArenaData;
import com.dralevia.zombieoutpost.events.ArenaDataLoadedEvent;
import com.dralevia.zombieoutpost.events.ArenaFightOverEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.missions.PowerChangedEvent;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.ArenaPage;
import com.dralevia.zombieoutpost.ui.widgets.arena.ArenaFightButton;
import com.dralevia.zombieoutpost.ui.widgets.arena.ArenaPlayerStatsRowWidget;

public class ArenaFightNotificationProvider extends ANotificationProvider implements EventListener {

    /**
     * Ranks from 1 up to this value, inclusive, get orange; e.g. rank 8 gives orange, while rank 9
     * or rank 0 stays red.
     */
    private static final int ORANGE_NOTIFICATION_MIN_RANK = 8;

    public ArenaFightNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onMissionCurrencyChangedEvent(MissionCurrencyChangedEvent event) {
        // Other currency changes are ignored, since only fight vouchers feed the count.
        if(event.getCurrencyType() == CustomCurrency.FIGHT_VOUCHER) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onArenaFightOver(ArenaFightOverEvent arenaFightOverEvent) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onArenaDataLoaded(ArenaDataLoadedEvent arenaDataLoadedEvent) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPowerChanged(PowerChangedEvent powerChangedEvent) {
        NotificationsManager.updateNotificationState(this);
    }

    @Override
    public void updateNotificationPriority() {
        if (ArenaManager.areFakeFightsCompleted()) {
            Priority priority = Priority.RED;

            ArenaManager arenaManager = API.get(ArenaManager.class);
            ArenaData lastData = arenaManager.getLastData();

            // With no arena data the priority is red and, unlike the other branches, the fight
            // buttons are left untouched.
            if (lastData == null) {
                minPriority = priority;
                return;
            }

            int rank = lastData.getOwnData().getInt("rank");

            // A rank of zero or below fails this check and keeps red.
            if (rank > 0 && rank <= ORANGE_NOTIFICATION_MIN_RANK) {
                priority = Priority.ORANGE;
            }

            minPriority = priority;
            updateArenaFightButtonsNotificationPriority();
        } else {
            minPriority = Priority.RED;
            updateArenaFightButtonsNotificationPriority();
        }
    }

    @Override
    public void updateNotificationCount() {
        CustomCurrencyBank bank = API.get(SaveData.class).get().getMissionsData().getBank();
        // When the player can't match any opponent's power the count is zero however many vouchers
        // are banked.
        notificationCount = ArenaManager.hasMoreOrEqualPowerThanAny() ? bank.getAmount(CustomCurrency.FIGHT_VOUCHER) : 0;
    }

    private void updateArenaFightButtonsNotificationPriority() {
        Array<ArenaPlayerStatsRowWidget> arenaPlayerStatsRowWidget = GameUI.createOrGetPage(ArenaPage.class).getArenaPlayerStatsRowWidget();
        // Null rows leave no buttons to update.
        if (arenaPlayerStatsRowWidget == null) return;

        if (ArenaManager.areFakeFightsCompleted()) {
            for (ArenaPlayerStatsRowWidget playerStatsRowWidget : arenaPlayerStatsRowWidget) {
                ArenaFightButton arenaFightButton = playerStatsRowWidget.getFightButton();
                arenaFightButton.getNotificationWidget().setPriority(minPriority);

                // After fake fights a badge shows only when the player's power is at least this
                // opponent's and the count is positive; e.g. 3 vouchers against a stronger
                // opponent hides it.
                if (!ArenaManager.hasMoreOrEqualPower(playerStatsRowWidget.getOpponentPower()) || notificationCount <= 0) {
                    arenaFightButton.hideNotification();
                    continue;
                }

                arenaFightButton.showNotification();
            }
        } else {
            // Before fake fights are completed, every button shows its badge regardless of power
            // or voucher count.
            for (ArenaPlayerStatsRowWidget playerStatsRowWidget : arenaPlayerStatsRowWidget) {
                ArenaFightButton arenaFightButton = playerStatsRowWidget.getFightButton();
                arenaFightButton.getNotificationWidget().setPriority(minPriority);
                arenaFightButton.showNotification();
            }
        }
    }
}
