/*
 * Shows how many clan war milestones can be claimed. It asks NotificationsManager to recount
 * whenever clan war data, clan war save data or clan war quest progress changes.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.clanwar.ClanWarManager;
import com.dralevia.zombieoutpost.events.ClanWarDataUpdatedEvent;
import com.dralevia.zombieoutpost.events.ClanWarQuestProgressUpdatedEvent;
import com.dralevia.zombieoutpost.events.ClanWarSaveDataUpdatedEvent;

public class ClanWarRewardsNotificationProvider extends ANotificationProvider implements EventListener {
    public ClanWarRewardsNotificationProvider() {
        minPriority = Priority.RED;

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void updateNotificationCount() {
        // The count is zeroed first so that it stays 0 when no ClanWarManager is registered,
        // instead of keeping a stale value.
        notificationCount = 0;

        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null) {
            return;
        }

        // The badge number is the manager's claimable milestone count as returned; for example,
        // two claimable milestones give a count of 2.
        notificationCount = clanWarManager.countClaimableMilestones();
    }

    @EventHandler
    public void onClanWarDataUpdatedEvent(ClanWarDataUpdatedEvent e) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onClanWarSaveDataUpdatedEvent(ClanWarSaveDataUpdatedEvent e) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onClanWarQuestProgressUpdatedEvent(ClanWarQuestProgressUpdatedEvent e) {
        NotificationsManager.updateNotificationState(this);
    }
}
