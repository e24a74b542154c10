/*
 * Raises a single notification when the shovel can be upgraded and the player can pay for it. An
 * HC currency update or a missions level-up passes the instance to
 * NotificationsManager.updateNotificationState. updateNotificationCount then runs a chain of
 * checks on the saved missions data, the shovel upgrade timer and the HC balance. The count stays
 * at 0 unless every check passes.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.shovels;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionsPage;

public class ShovelUpgradeNotificationProvider extends ANotificationProvider implements EventListener {

    public ShovelUpgradeNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated event) {
        if(event.getCurrency() == Currency.HC) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onMissionsLevelUpEvent(MissionsLevelUpEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @Override
    public void updateNotificationCount() {

        // Reset first so that every early return below leaves no notification.
        notificationCount = 0;

        MissionsSaveData data = API.get(SaveData.class).get().getMissionsData();

        int shovelLevel = data.getShovelLevel();
        // Stops when MissionBalance has no rarity drop probability for the next shovel level.
        if(!MissionBalance.existRarityDropProbability(shovelLevel + 1)) {
            return;
        }

        TimerManager timerManager = API.get(TimerManager.class);
        if(timerManager.isTimerActive(MissionsPage.SHOVEL_UPGRADE_TIMER_KEY)) {
            return;
        }

        // A missions level below 3 never shows this notification, whatever the balance.
        if(data.getLevel() < 3) {
            return;
        }

        // Passes the next shovel level and the missions level, cast to int, to the balance rule.
        if(!MissionBalance.allowShovelUpgrade(data.getShovelLevel() + 1, (int) data.getLevel())) {
            return;
        }

        // The cost is looked up for the current shovel level, not the next one. Because the test
        // is >=, a balance exactly equal to the cost, say 200 against 200, gives a count of 1.
        int shovelUpgradeCost = MissionBalance.getShovelUpgradeCost(shovelLevel);
        if(API.get(SaveData.class).get().getHc() >= shovelUpgradeCost) {
            notificationCount = 1;
        }
    }


}
