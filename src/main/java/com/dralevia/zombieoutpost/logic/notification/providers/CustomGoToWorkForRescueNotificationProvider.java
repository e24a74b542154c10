/*
 * Raises a single red notification when the first level perk the player does not own yet is a
 * rescue perk whose enemy the player's current power beats. It asks NotificationsManager to
 * refresh it on every PowerChangedEvent. It reports its count only while
 * UpgradeNotificationProvider has rescue notifications enabled, and 0 otherwise.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.RescueEnemyFightData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.PowerChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;

public class CustomGoToWorkForRescueNotificationProvider extends ANotificationProvider implements EventListener {

    public CustomGoToWorkForRescueNotificationProvider () {
        minPriority = Priority.RED;

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;

        Array<LevelPerkData> levelPerkList = GameData.get().getLevelData().getPerkList();

        if(levelPerkList == null) return;
        SaveData saveData = API.get(SaveData.class);
        // Perks are scanned in list order and owned ones are skipped by name. An unowned COST perk
        // ahead of any unowned rescue perk forces 0, and perks of other types fall through the
        // switch, so if none match the count stays 0.
        for(LevelPerkData perk : levelPerkList) {
            String perkTitle = perk.getName();

            if(saveData.getLevelPerks().contains(perkTitle)) continue;

            // the first not-yet-owned cost or rescue perk decides the count
            LevelPerkData.PerkType perkType = perk.getPerkType();
            switch (perkType) {
                case COST:
                    notificationCount = 0;
                    return;
                case RESCUE:
                    if(hasMorePowerThanRescueEnemy(perk)) {
                        notificationCount = 1;
                    } else {
                        notificationCount = 0;
                    }
                    return;
            }
        }
    }

    private boolean hasMorePowerThanRescueEnemy(LevelPerkData perk) {
        RescueEnemyFightData rescueEnemyFightData = perk.getRescueEnemyFightData();

        boolean hasMorePower = false;
        // The comparison is strictly greater, so equal power is not enough: 120 against 120 gives
        // false.
        if(MissionsManager.calculatePower() > MissionsManager.calculatePower(rescueEnemyFightData.getBonusSkillAppliedStats())) {
            hasMorePower = true;
        }

        return hasMorePower;
    }

    @EventHandler
    public void onPowerUpdated(PowerChangedEvent powerChangedEvent) {
        NotificationsManager.updateNotificationState(this);
    }

    @Override
    public int getNotificationCount() {
        UpgradeNotificationProvider notification = NotificationsManager.getNotification(UpgradeNotificationProvider.class);
        // The stored count is kept while rescue notifications are disabled; only the reported
        // value is masked to 0.
        if(!notification.isRescueNotificationEnabled()) return 0;

        return super.getNotificationCount();
    }
}
