/*
 * Keeps the rush button badges on the main layout in sync with each rush controller. Each
 * controller is registered together with the set of button containers that show it. update
 * refreshes the controller's notification helper and shows the badge on every container only when
 * the rush config marks the rush as a popup and the helper count is above 0. It also copies the
 * helper priority onto each button. updateNotificationCount runs this refresh for every registered
 * controller and sums the counts of popup rushes.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.rush;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.RushConfig;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.rush.ARushController;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.rush.MainLayoutRushButtonContainer;

public class RushButtonPopupNotificationProvider extends ANotificationProvider {

    /**
     * Registering the same controller again replaces its container set.
     */
    public final ObjectMap<ARushController, ObjectSet<MainLayoutRushButtonContainer>> registeredWidgetsMap;

    public RushButtonPopupNotificationProvider() {
        super();

        registeredWidgetsMap = new ObjectMap<>();
    }


    @Override
    public void updateNotificationCount() {
        // The total starts at zero, so it is only the sum built below.
        this.notificationCount = 0;

        GameData gameData = API.get(GameData.class);
        RushConfig.RushParam rushParam;
        RushConfig rushConfig = gameData.getRushConfig();
        for (ObjectMap.Entry<ARushController, ObjectSet<MainLayoutRushButtonContainer>> entry : registeredWidgetsMap) {
            ARushController controller = entry.key;

            // Passing false keeps this call from asking for another refresh of this provider in
            // the middle of the count computation.
            update(controller, false);

            rushParam = rushConfig.getRushParam(controller.getModel().getViewId());

            // Example: controller A is a popup with helper count 3 and controller B has no rush
            // param, so the total is 3.
            if (rushParam == null || !rushParam.isPopup()) {
                continue;
            }

            this.notificationCount += controller.getNotificationHelper().getNotificationCount();
        }
    }

    public void registerController(ARushController controller, ObjectSet<MainLayoutRushButtonContainer> mainLayoutRushButtonContainers) {
        this.registeredWidgetsMap.put(controller, mainLayoutRushButtonContainers);

        NotificationsManager.getNotification(GlobalRushControllerNotificationProvider.class).update(controller);
    }

    public void unregisterController(ARushController controller) {
        this.registeredWidgetsMap.remove(controller);

        NotificationsManager.getNotification(GlobalRushControllerNotificationProvider.class).update(controller);
    }


    public void update(ARushController controller, boolean shouldUpdateNotificationState) {
        // Controllers not in the map are skipped and no widget changes.
        if (!registeredWidgetsMap.containsKey(controller)) return;

        ARushController.ARushNotificationHelper notificationHelper = controller.getNotificationHelper();
        notificationHelper.update();

        boolean notificationState = notificationHelper.getNotificationCount() > 0;

        INotificationProvider.Priority priority = notificationHelper.getPriority();

        ObjectSet<MainLayoutRushButtonContainer> widgets = registeredWidgetsMap.get(controller);

        GameData gameData = API.get(GameData.class);
        RushConfig.RushParam rushParam = gameData.getRushConfig().getRushParam(controller.getModel().getViewId());
        boolean visibilityState = (rushParam != null && rushParam.isPopup()) && notificationState;

        for (MainLayoutRushButtonContainer widget : widgets) {
            OffsetButton buttonWrapper = widget.getButtonWrapper();
            buttonWrapper.showNotification(visibilityState);
            // The priority is set even when the badge is hidden.
            buttonWrapper.setNotificationPriority(priority);
        }

        if (shouldUpdateNotificationState) {
            NotificationsManager.updateNotificationState(this);
        }
    }
}
