/*
 * Collects, for each active quest rush in the rush list dialog, the notification count its
 * controller reports and the provider's priority, keeping both per-rush maps and their sum. Every
 * update clears and rebuilds the maps, then has the dialog refresh its rush notifications, so the
 * getters hold the results of the latest update.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.rush;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.rush.ui.RushListDialog;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.rush.ActiveRushEventWidget;

public class RushQuestNotificationProvider extends ANotificationProvider {

    /**
     * Unlike the free-offer provider, every active rush gets an entry here, including rushes whose
     * count is 0.
     */
    private final ObjectIntMap<QuestRushController> rushQuestNotificationMap = new ObjectIntMap<>();
    private final ObjectMap<QuestRushController, INotificationProvider.Priority> rushQuestNotificationPriorityMap = new ObjectMap<>();

    @Override
    public Priority getMinPriority() {
        return Priority.RED;
    }

    public ObjectIntMap<QuestRushController> getRushQuestNotificationMap() {
        return rushQuestNotificationMap;
    }

    public ObjectMap<QuestRushController, Priority> getRushQuestNotificationPriorityMap() {
        return rushQuestNotificationPriorityMap;
    }

    @Override
    public void updateNotificationCount() {
        RushListDialog rushListDialog = GameUI.getDialog(RushListDialog.class);
        ObjectMap<QuestRushController, ActiveRushEventWidget> activeWidgetsMap = rushListDialog.getActiveWidgetsMap();

        // Resetting the total and the maps before the loop keeps counts from ended rushes out of
        // the sum.
        notificationCount = 0;
        rushQuestNotificationMap.clear();
        rushQuestNotificationPriorityMap.clear();
        for (ObjectMap.Entry<QuestRushController, ActiveRushEventWidget> entry : activeWidgetsMap) {
            QuestRushController questRushController = entry.key;
            int currentNotificationCount = questRushController.getNotificationCount();
            // Example: two active rushes reporting 2 and 3 give a total of 5 and map entries of 2
            // and 3.
            notificationCount += currentNotificationCount;
            rushQuestNotificationMap.put(questRushController, currentNotificationCount);
            rushQuestNotificationPriorityMap.put(questRushController, getPriority());
        }

        rushListDialog.updateRushNotifications();
    }
}
