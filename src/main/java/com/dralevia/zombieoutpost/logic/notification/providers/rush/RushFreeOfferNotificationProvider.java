/*
 * Computes, for each active quest rush shown in the rush list dialog, whether an unclaimed free
 * offer is waiting. It stores a count and a priority for each rush so the dialog can read them.
 * updateNotificationCount rebuilds both maps and the total from scratch, then asks the dialog to
 * refresh its rush notifications, so the getters reflect the last update.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.rush;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushStateModel;
import com.dralevia.zombieoutpost.rush.ui.RushListDialog;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.rush.ActiveRushEventWidget;

public class RushFreeOfferNotificationProvider extends ANotificationProvider {

    /**
     * Holds a count for each rush: 1 while the rush's free offer is unclaimed and 0 once it is
     * claimed. Rushes without a save state or without a free offer get no entry.
     */
    private final ObjectMap<QuestRushController, Integer> rushFreeOfferNotificationCountMap = new ObjectMap<>();
    private final ObjectMap<QuestRushController, INotificationProvider.Priority> rushFreeOfferNotificationPriorityMap = new ObjectMap<>();

    public ObjectMap<QuestRushController, Integer> getRushFreeOfferNotificationCountMap() {
        return rushFreeOfferNotificationCountMap;
    }

    public ObjectMap<QuestRushController, Priority> getRushFreeOfferNotificationPriorityMap() {
        return rushFreeOfferNotificationPriorityMap;
    }

    @Override
    public void updateNotificationCount() {
        RushListDialog rushListDialog = GameUI.getDialog(RushListDialog.class);
        ObjectMap<QuestRushController, ActiveRushEventWidget> activeWidgetsMap = rushListDialog.getActiveWidgetsMap();

        // Clearing first drops rushes that are no longer active; without it, stale entries would
        // outlive their widgets.
        rushFreeOfferNotificationCountMap.clear();
        rushFreeOfferNotificationPriorityMap.clear();
        notificationCount = 0;
        for (ObjectMap.Entry<QuestRushController, ActiveRushEventWidget> entry : activeWidgetsMap) {
            QuestRushController questRushController = entry.key;
            QuestRushStateModel saveState = questRushController.getSaveState();
            if (saveState != null && questRushController.hasFreeOffer()) {
                // This local variable shadows the inherited field, so the total is added through
                // this.notificationCount.
                int notificationCount = saveState.isFreeOfferClaimed() ? 0 : 1;
                rushFreeOfferNotificationCountMap.put(questRushController, notificationCount);
                this.notificationCount += notificationCount;
                rushFreeOfferNotificationPriorityMap.put(questRushController, getPriority());
            }
        }
        // Runs after both maps are rebuilt, so the dialog reads the fresh values.
        rushListDialog.updateRushNotifications();
    }

    @Override
    public Priority getMinPriority() {
        return Priority.RED;
    }
}
