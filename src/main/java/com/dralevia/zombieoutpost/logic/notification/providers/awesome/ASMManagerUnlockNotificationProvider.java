/*
 * Counts ASM managers that the manager system flags as just unlocked, walking the manager widgets
 * on the managers page. While walking, it also tells each widget that has a matching manager to
 * refresh its own notification, so the page and the count update together.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.awesome;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMManagersPage;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMManagerWidget;

public class ASMManagerUnlockNotificationProvider extends ANotificationProvider implements EventListener, IASMLteNotificationProvider {

    public ASMManagerUnlockNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void updateNotificationCount() {
        this.notificationCount = 0;

        // We might not be in ASM mode
        if (ASMRushController.get() == null) return;
        // With no managers in the saved state the count stays 0 and no widget is touched.
        if (ASMRushController.get().getSaveState().getState().getManagers().size == 0) return;

        ASMManagersPage managersPage = PageManager.get(ASMManagersPage.class);
        ObjectMap<String, ASMManagerWidget> managerWidgetsMap = managersPage.getManagerWidgetsMap();

        for (ObjectMap.Entry<String,ASMManagerWidget> managerWidgetEntry : managerWidgetsMap) {
            Manager<?> manager = ASMRushController.get().getManagerSystem().getManager(managerWidgetEntry.key);

            // Widget keys with no manager are skipped, and their widgets are not refreshed.
            if(manager == null) continue;

            ASMManagerWidget managerWidget = managerWidgetEntry.value;

            if(hasUnlockNotification(manager)) {
                this.notificationCount++;
            }

            managerWidget.updateNotification();
        }
    }

    /**
     * Requires an ASM controller; returns true when the manager system's just-unlocked collection
     * contains this manager.
     */
    public static boolean hasUnlockNotification(Manager<?> manager) {
        return ASMRushController.get().getManagerSystem().getJustUnlockedManagerNames().contains(manager);
    }
}
