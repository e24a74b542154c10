/*
 * Keeps the badges on the active rush list widgets in sync with each rush controller, with one
 * widget per controller. update refreshes the controller's notification helper and shows the badge
 * only when the rush config marks the rush as listed and the helper count is above 0. It also sets
 * the helper priority on the widget. The provider depends on the reward claim provider and uses
 * RED as its minimum priority.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.rush;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.RushConfig;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.rush.ARushController;
import com.dralevia.zombieoutpost.ui.widgets.rush.ActiveRushEventWidget;

public class RushListDialogNotificationProvider extends ANotificationProvider {

    public final ObjectMap<ARushController, ActiveRushEventWidget> registeredWidgetsMap;

    public RushListDialogNotificationProvider() {
        super();

        registeredWidgetsMap = new ObjectMap<>();
        minPriority = INotificationProvider.Priority.RED;

        NotificationsManager.addDependency(this, RushRewardClaimNotificationProvider.class);
    }

    @Override
    public void updateNotificationCount() {
        // Unlike the popup provider, the total starts from whatever the base class sets rather
        // than zero, and listed controllers are added on top.
        super.updateNotificationCount();

        GameData gameData = API.get(GameData.class);
        RushConfig.RushParam rushParam;
        RushConfig rushConfig = gameData.getRushConfig();
        for (ObjectMap.Entry<ARushController, ActiveRushEventWidget> entry : registeredWidgetsMap) {
            ARushController controller = entry.key;

            // Passing false refreshes the widget without requesting another refresh of this
            // provider mid-count.
            update(controller, false);

            rushParam = rushConfig.getRushParam(controller.getModel().getViewId());

            // Example: if the base sets 1, a listed controller has helper count 2 and an unlisted
            // one has 4, the total is 3.
            if (rushParam == null || !rushParam.isListed()) {
                continue;
            }

            this.notificationCount += controller.getNotificationHelper().getNotificationCount();
        }
    }

    public void registerController(ARushController controller, ActiveRushEventWidget activeRushEventWidget) {
        this.registeredWidgetsMap.put(controller, activeRushEventWidget);

        NotificationsManager.getNotification(GlobalRushControllerNotificationProvider.class).update(controller);
    }

    public void unregisterController(ARushController controller) {
        this.registeredWidgetsMap.remove(controller);

        NotificationsManager.getNotification(GlobalRushControllerNotificationProvider.class).update(controller);
    }


    public void update(ARushController controller, boolean shouldUpdateNotificationState) {
        // Controllers that are not registered are ignored.
        if (!registeredWidgetsMap.containsKey(controller)) return;

        ARushController.ARushNotificationHelper notificationHelper = controller.getNotificationHelper();
        notificationHelper.update();

        boolean notificationState = notificationHelper.getNotificationCount() > 0;

        INotificationProvider.Priority priority = notificationHelper.getPriority();



        GameData gameData = API.get(GameData.class);
        RushConfig.RushParam rushParam = gameData.getRushConfig().getRushParam(controller.getModel().getViewId());

        // A rush that is not listed never shows a badge here, even with a positive count.
        boolean visibleState = (rushParam != null && rushParam.isListed()) && notificationState;

        ActiveRushEventWidget activeRushEventWidget = registeredWidgetsMap.get(controller);
        activeRushEventWidget.showNotification(visibleState);
        activeRushEventWidget.setNotificationPriority(priority);

        if (shouldUpdateNotificationState) {
            NotificationsManager.updateNotificationState(this);
        }
    }
}
