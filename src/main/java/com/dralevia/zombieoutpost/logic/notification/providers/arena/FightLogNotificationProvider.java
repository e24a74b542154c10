/*
 * Shows at most one notification, at minimum priority RED, when the fight log dialog's newest
 * battle ID differs from the battle ID saved as last seen.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.arena;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.missions.FightLogDialog;

import java.util.Objects;

public class FightLogNotificationProvider extends ANotificationProvider {

    public FightLogNotificationProvider() {
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        // Reset first, so every early return below leaves the count at 0.
        notificationCount = 0;
        FightLogDialog dialog = GameUI.getDialog(FightLogDialog.class);
        MissionsSaveData missionsSaveData = API.get(SaveData.class).get().getMissionsData();
        String mostRecentBattleId = dialog.getLatestLogBattleID();
        String lastSeenBattleID = missionsSaveData.getGetLatestSeenLogBattleID();
        // An empty log, a null newest ID, or a newest ID equal to the saved one means nothing new;
        // Objects.equals also accepts a null saved ID, which then counts as unseen.
        if (dialog.getLogCount() <= 0) return;
        if (mostRecentBattleId == null) return;
        if (Objects.equals(mostRecentBattleId, lastSeenBattleID)) return;

        notificationCount++;
    }
}
