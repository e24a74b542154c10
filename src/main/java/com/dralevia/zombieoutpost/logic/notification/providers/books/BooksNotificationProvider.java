/*
 * Top-level books badge, with four dependent providers: get-more draws, enhance, convert and quick
 * equip. getNotificationCount returns zero unless the BooksFeature tutorial feature is ACTIVE and
 * the books widget on ProfitModesPage is not locked. Otherwise it uses the inherited count. It
 * also listens for feature activation, so the badge can appear as soon as the books feature turns
 * on.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.books;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.BooksFeature;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.ProfitModesPage;

public class BooksNotificationProvider extends ANotificationProvider implements EventListener {
    public BooksNotificationProvider() {
        NotificationsManager.addDependency(this, BooksGetMoreNotifProvider.class);
        NotificationsManager.addDependency(this, BooksEnhanceNotifProvider.class);
        NotificationsManager.addDependency(this, BooksConvertNotifProvider.class);
        NotificationsManager.addDependency(this, BooksQuickEquipNotifProvider.class);

        // Registered for FeatureActivatedEvent only, which is needed to react when the books
        // feature becomes active.
        API.get(EventModule.class).registerEventListener(this);

    }

    @Override
    public int getNotificationCount() {
        TutorialFeatureManager featureManager = API.get(TutorialFeatureManager.class);

        AbstractFeature feature = featureManager.getFeature(BooksFeature.class);

        // The feature check runs first, so the page lookup is skipped while books are inactive.
        if (feature.getState() != TutorialFeatureManager.FeatureState.ACTIVE) return 0;

        if (isWidgetLocked()) return 0;

        return super.getNotificationCount();
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // Exact class comparison: only BooksFeature itself triggers a refresh, not a subclass.
        if(event.getFeature().getClass() == BooksFeature.class) {
            NotificationsManager.updateNotificationState(BooksNotificationProvider.class);
        }
    }

    private boolean isWidgetLocked() {
        // If ProfitModesPage has not been created, the widget counts as unlocked and the inherited
        // count is used.
        if (!PageManager.pageExists(ProfitModesPage.class)) return false;
        ProfitModesPage page = PageManager.get(ProfitModesPage.class);
        if (page == null) return false;
        return page.isBooksLocked();
    }
}
