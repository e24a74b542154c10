/*
 * Computes a 0-or-1 flag for clan members who have wave-composition permission during a clan war.
 * Each update starts at 0 and passes through a chain of guards. It needs permission, a
 * ClanWarManager with state data, an ongoing war and war day 6. Today's quest points must exist or
 * the team brawl must be open, and there must be no finished war result and no fully completed
 * brawl. Clan war data updates and own clan data updates both trigger a recompute.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.clans;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.clanwar.ClanWarManager;
import com.dralevia.zombieoutpost.clanwar.ClanWarStateResponseData;
import com.dralevia.zombieoutpost.events.ClanWarDataUpdatedEvent;
import com.dralevia.zombieoutpost.events.OwnClanDataUpdatedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

/**
 * Notification for members allowed to set the wave composition, shown on the brawl day of an ongoing clan war.
 */
public class ClanWarArrangeNotificationProvider extends ANotificationProvider implements EventListener {

    /**
     * Day number compared with the state's getDay; no other day can produce the flag.
     */
    private static final int BRAWL_DAY = 6;

    public ClanWarArrangeNotificationProvider() {
        minPriority = INotificationProvider.Priority.RED;
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;

        if (!ClansRoleManager.hasSetWaveCompositionPermission()) {
            return;
        }

        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null) {
            return;
        }

        ClanWarStateResponseData stateResponseData = clanWarManager.getStateData();
        if (stateResponseData == null || !stateResponseData.isHasWar()) {
            return;
        }

        Integer day = stateResponseData.getDay();
        // Null is checked first, so the comparison never unboxes a null Integer; day 5 or 7
        // returns with 0.
        if (day == null || day != BRAWL_DAY) {
            return;
        }

        // only shown once today's quest points exist or the team brawl is open
        if (stateResponseData.getTodayQuestPoints() == null && !stateResponseData.isTeamBrawlOpen()) {
            return;
        }

        if (stateResponseData.hasFinishedWarResult()) {
            return;
        }

        if (stateResponseData.isTotalBrawlComplete()) {
            return;
        }

        // Reached only when every guard passes, e.g. day 6, war ongoing, team brawl open, no
        // result and the brawl not complete.
        notificationCount = 1;
    }

    @EventHandler
    public void onClanWarDataUpdatedEvent(ClanWarDataUpdatedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onOwnClanDataUpdatedEvent(OwnClanDataUpdatedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }
}
