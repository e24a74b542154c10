/*
 * Sends one rush controller update to every place that shows rush badges. update passes the
 * controller to the button popup and list dialog providers with shouldUpdateNotificationState set
 * to true. It then hands the controller to the notification helper of every FlagshipRushController
 * in GlobalRushSystem. Both providers call update from their registerController and
 * unregisterController.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.rush;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.rush.ARushController;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushController;

public class GlobalRushControllerNotificationProvider extends ANotificationProvider {

    public GlobalRushControllerNotificationProvider() {
        NotificationsManager.addDependency(this, RushListDialogNotificationProvider.class);
        NotificationsManager.addDependency(this, RushButtonPopupNotificationProvider.class);
    }


    public void update(ARushController controller) {
        // Each provider ignores controllers that are not in its own map, so only the views that
        // registered this controller are touched.
        NotificationsManager.<RushButtonPopupNotificationProvider>getNotification(RushButtonPopupNotificationProvider.class).update(controller, true);
        NotificationsManager.<RushListDialogNotificationProvider>getNotification(RushListDialogNotificationProvider.class).update(controller, true);

        Array<FlagshipRushController> controllersByClass = API.get(GlobalRushSystem.class).getControllersByClass(FlagshipRushController.class);
        if (controllersByClass.notEmpty()) {
            for (FlagshipRushController flagshipRushController : controllersByClass) {
                // The cast requires flagship controllers to return
                // FlagshipRushController.NotificationHelper; any other helper type throws
                // ClassCastException.
                FlagshipRushController.NotificationHelper notificationHelper = (FlagshipRushController.NotificationHelper) flagshipRushController.getNotificationHelper();
                notificationHelper.checkIfRegisteredAndUpdate(controller);
            }
        }
    }
}
