package com.dralevia.zombieoutpost.logic.notification.providers.missions.arena;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.ArenaFightHistoryData;
import com.dralevia.zombieoutpost.data.arena.ArenaFightsHistoryData;
import com.dralevia.zombieoutpost.logic.arena.ArenaClient;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public class FightLogNotificationProvider extends ANotificationProvider {
    public FightLogNotificationProvider() {
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        // The count is only ever 0 or 1.
        notificationCount = 0;

        // check if report was seen by comparing local variable with the latest from server
        String lastLatestSeenLogBattleID = API.get(SaveData.class).get().getMissionsData().getGetLatestSeenLogBattleID();


        // by looking at last fetched response
        ArenaFightsHistoryData cached = (ArenaFightsHistoryData) API.get(ArenaClient.class).getCacheManager().getCached("fight-history");

        // No fetched fight history yet means no notification.
        if (cached == null) return;

        Array<ArenaFightHistoryData> logs = cached.getLogs();

        // if there is none - don't show
        if (logs.size <= 0) return;

        // check each if one of them is not attack
        for (int i = 0, n = logs.size; i < n; i++) {
            ArenaFightHistoryData data = logs.get(i);
            String battleID = data.getBattleID();

            // simply return when the latest report has been seen
            if(lastLatestSeenLogBattleID != null && lastLatestSeenLogBattleID.equals(battleID)) {
                return;
            }

            if(!data.isAttack()) {
                // if yes, show it as having unvisited defence logs
                notificationCount = 1;
                return;
            }
        }
    }
}
