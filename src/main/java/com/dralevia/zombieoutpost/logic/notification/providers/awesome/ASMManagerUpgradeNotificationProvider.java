/*
 * Counts ASM managers below max level whose upgrade the manager system reports as affordable,
 * walking the managers page widgets and refreshing each matched widget's notification on the way.
 * Recounts are triggered only while navigation is in the ASM state, on UC currency changes and on
 * station card changes. Its minimum priority is PURPLE.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.awesome;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.zombieoutpost.events.ASMStationCardsChangedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMManagersPage;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMManagerWidget;

public class ASMManagerUpgradeNotificationProvider extends ANotificationProvider implements EventListener, IASMLteNotificationProvider {

    public ASMManagerUpgradeNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        this.minPriority = INotificationProvider.Priority.PURPLE;
    }

    @Override
    public void updateNotificationCount() {
        this.notificationCount = 0;

        // We might not be in ASM mode
        if (ASMRushController.get() == null) return;
        // No managers in the saved state means count 0 and no widget refresh.
        if (ASMRushController.get().getSaveState().getState().getManagers().size == 0) return;

        ASMManagersPage managersPage = PageManager.get(ASMManagersPage.class);
        ObjectMap<String, ASMManagerWidget> managerWidgetsMap = managersPage.getManagerWidgetsMap();

        // Iteration follows the page's widget map, so managers without a widget are never counted.
        for (ObjectMap.Entry<String,ASMManagerWidget> managerWidgetEntry : managerWidgetsMap) {
            Manager<?> manager = ASMRushController.get().getManagerSystem().getManager(managerWidgetEntry.key);
            if (manager == null) continue;

            ASMManagerWidget managerWidget = managerWidgetEntry.value;

            // Each manager adds at most 1, so the count equals the number of upgradable managers
            // shown on the page.
            if(hasUpgradeNotification(manager)) {
                this.notificationCount++;
            }

            // Runs for every matched manager, whether or not it counted.
            managerWidget.updateNotification();
        }
    }

    /**
     * Max-level managers return false before the affordability check; requires a non-null ASM
     * controller.
     */
    public static boolean hasUpgradeNotification(Manager<?> manager) {
        if(manager.isMaxLevel()) {
            return false;
        }

        return ASMRushController.get().getManagerSystem().canAffordUpgrade(manager);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCurrencyUpdated(CurrencyUpdated currencyUpdated) {
        // Outside the ASM navigation state no recount happens; among currencies, only UC triggers
        // one.
        if(API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) return;

        if(!currencyUpdated.getCurrency().equals(Currency.UC)) return;

        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onStationCardsChanged(ASMStationCardsChangedEvent stationCardsChangedEvent) {
        // Card changes also recount only in the ASM state.
        if(API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) return;

        NotificationsManager.updateNotificationState(this);
    }
}
