/*
 * Top-level peaceful gear badge that gates the count of its children. The constructor registers
 * six dependencies: the four slot tab providers, the equip upgrade provider and the chests page
 * provider. It also subscribes to events. getNotificationCount returns 0 while the
 * TradeGearFeature tutorial feature is not ACTIVE, or while ProfitModesPage reports peaceful gear
 * as locked; otherwise it returns the inherited count. Activating that feature triggers a refresh
 * so the change in the gate is picked up.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.gear;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.ChestsPageNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.TradeGearFeature;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.ProfitModesPage;

public class PeacefulGearNotificationProvider extends ANotificationProvider implements EventListener {

    public PeacefulGearNotificationProvider() {
        NotificationsManager.addDependency(this, PeacefulGearHeadTabNotificationProvider.class);
        NotificationsManager.addDependency(this, PeacefulGearBodyTabNotificationProvider.class);
        NotificationsManager.addDependency(this, PeacefulGearHandTabNotificationProvider.class);
        NotificationsManager.addDependency(this, PeacefulGearAccessoryTabNotificationProvider.class);
        NotificationsManager.addDependency(this, PeacefulGearEquipUpgradeNotificationProvider.class);
        NotificationsManager.addDependency(this, ChestsPageNotificationProvider.class);
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public int getNotificationCount() {
        if (API.get(TutorialFeatureManager.class).getFeature(TradeGearFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return 0;
        }
        if (isWidgetLocked()) {
            return 0;
        }
        return super.getNotificationCount();
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // The comparison uses the exact class, so a subclass of TradeGearFeature would not match.
        if (event.getFeature().getClass() == TradeGearFeature.class) {
            NotificationsManager.updateNotificationState(PeacefulGearNotificationProvider.class);
        }
    }

    private boolean isWidgetLocked() {
        // A page that does not exist yet counts as unlocked, so it does not suppress the badge.
        if (!PageManager.pageExists(ProfitModesPage.class)) {
            return false;
        }

        ProfitModesPage profitModesPage = PageManager.get(ProfitModesPage.class);
        // A null lookup result gives the same outcome: not locked.
        if (profitModesPage == null) {
            return false;
        }

        return profitModesPage.isPeacefulGearLocked();
    }
}
