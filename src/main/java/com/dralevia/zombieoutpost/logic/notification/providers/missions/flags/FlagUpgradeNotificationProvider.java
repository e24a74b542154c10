/*
 * Flags a possible flag upgrade with an ORANGE minimum priority. The count is one when flags are
 * unlocked and the missions currency covers the upgrade cost, and zero otherwise. Mission currency
 * events make NotificationsManager refresh this provider's state, but only for currencies the
 * upgrade cost uses.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.flags;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;

public class FlagUpgradeNotificationProvider extends ANotificationProvider implements EventListener {

    public FlagUpgradeNotificationProvider() {
        // Registration is needed for onCurrencyUpdated to receive currency events.
        API.get(EventModule.class).registerEventListener(this);
        this.minPriority = INotificationProvider.Priority.ORANGE;
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;
        // While flags are still locked, no upgrade is offered, whatever the balance.
        if (!API.get(SaveData.class).get().getMissionsData().isFlagsUnlocked()) {
            return;
        }

        MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);
        // At most one notification is counted, however many upgrades the balance could cover.
        if (currencyManager.canAfford(MissionBalance.Flags.UPGRADE_COST)) {
            notificationCount += 1;
        }
    }

    @EventHandler
    public void onCurrencyUpdated(MissionCurrencyChangedEvent event) {
        // Currencies outside the upgrade cost cannot change affordability, so they trigger no
        // refresh.
        if (MissionBalance.Flags.UPGRADE_COST.getCurrencyItems().containsKey(event.getCurrencyType())) {
            NotificationsManager.updateNotificationState(this);
        }
    }
}
