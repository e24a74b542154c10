/*
 * Reports the player's LOOT_SHOVEL mission currency balance as the notification count, or zero
 * while the AutoLootSystem is active. The constructor registers the instance with the EventModule.
 * A LOOT_SHOVEL balance change passes the instance to
 * NotificationsManager.updateNotificationState. A loot start recomputes the count directly by
 * calling updateNotificationCount.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.shovels;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.MissionItemLootStartedEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.AutoLootSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionCurrencyType;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class LootNotificationProvider extends ANotificationProvider implements EventListener {
    public LootNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void updateNotificationCount() {
        // While auto loot runs, no shovel count is shown whatever the balance; for example, a
        // balance of 5 gives a count of 5 only when auto loot is inactive.
        if (API.get(AutoLootSystem.class).isActive()) {
            notificationCount = 0;
        } else {
            notificationCount = API.get(SaveData.class).get().getMissionsData().getBank().getAmount(MissionCurrencyType.LOOT_SHOVEL);
        }
    }

    @EventHandler
    public void onMissionCurrencyChanged(MissionCurrencyChangedEvent event) {
        // Changes to other mission currencies are ignored, so only shovel balance changes cause a
        // refresh.
        if(event.getCurrencyType() == MissionCurrencyType.LOOT_SHOVEL) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onLootStarted(MissionItemLootStartedEvent event) {
        updateNotificationCount();
    }

}
