/*
 * Shows one notification when the player can pay for a 20-tactical draw and tacticals are
 * unlocked. The constructor registers the instance for events and sets the inherited minPriority
 * to ORANGE. Each TACTICAL_VOUCHER currency change passes the instance to
 * NotificationsManager.updateNotificationState. updateNotificationCount then recomputes a count of
 * 0 or 1 from MissionsCurrencyManager.canAfford and the saved missions data.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.tacticals;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionCurrencyCost;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionCurrencyType;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;

public class Draw20TacticalsNotificationProvider extends ANotificationProvider implements EventListener {

    public Draw20TacticalsNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        this.minPriority = INotificationProvider.Priority.ORANGE;
    }

    @Override
    public void updateNotificationCount() {
        // Reset first, so failing either condition below leaves the count at 0.
        notificationCount = 0;

        MissionsCurrencyManager cm = API.get(MissionsCurrencyManager.class);
        MissionCurrencyCost cost = MissionBalance.Tacticals.TACTICAL_DRAW_20_CHEST_COST;
        MissionsSaveData data = API.get(SaveData.class).get().getMissionsData();

        // Both conditions must hold. Enough currency while tacticals are still locked gives 0, and
        // so do unlocked tacticals without enough currency for TACTICAL_DRAW_20_CHEST_COST.
        if(cm.canAfford(cost) && data.isTacticalsUnlocked()) {
            notificationCount = 1;
        }
    }

    @EventHandler
    public void onCurrencyUpdated(MissionCurrencyChangedEvent event) {
        // Other mission currencies are skipped, so only voucher changes trigger a refresh of this
        // provider.
        if(event.getCurrencyType() == MissionCurrencyType.TACTICAL_VOUCHER) {
            NotificationsManager manager = API.get(NotificationsManager.class);
            NotificationsManager.updateNotificationState(this);
        }
    }
}
