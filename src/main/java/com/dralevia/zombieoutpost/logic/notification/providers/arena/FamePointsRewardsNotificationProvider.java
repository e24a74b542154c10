/*
 * Counts fame point rewards whose threshold the player has reached but not yet claimed, and
 * recalculates through NotificationsManager whenever the fame points currency changes. It declares
 * a dependency on the fame point task provider and keeps red as its minimum priority. The count
 * walks the reward table from game data, comparing each threshold key with the banked fame points
 * and skipping keys found in the claimed set.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.arena;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class FamePointsRewardsNotificationProvider extends ANotificationProvider implements EventListener {

    public FamePointsRewardsNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        minPriority = Priority.RED;
        NotificationsManager.addDependency(this, FamePointTaskNotificationProvider.class);
    }

    @EventHandler
    public void onFamePointsAdded(MissionCurrencyChangedEvent event) {
        if(event.getCurrencyType() == CustomCurrency.FAME_POINTS) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @Override
    public void updateNotificationCount() {
        // Reset first because the loop below only increments.
        notificationCount = 0;
        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        ObjectSet<Integer> claimedFamePointRewards = missionsData.getFamePointsSaveData().getClaimedFamePointRewards();
        int highestValueBoundary = missionsData.getBank().getAmount(CustomCurrency.FAME_POINTS);
        // rewards are ordered by fame point threshold, so stop at the first one not yet reached
        for (ObjectMap.Entry<Integer, ?> positiveEntry : GameData.get().getFamePointRewardData()) {
            // With 150 banked points and thresholds 100, 200 and 300, the loop stops at 200, so
            // only 100 can be counted.
            if(positiveEntry.key > highestValueBoundary) break;
            // A reached threshold that is already claimed adds nothing.
            if(claimedFamePointRewards.contains(positiveEntry.key)) continue;
            notificationCount++;
        }
    }
}
