/*
 * Counts up to two herb notifications, one when FarmManager reports a claimable cart and one when
 * the enhancement manager can enhance any herb. The count is computed in updateNotificationCount
 * and kept in the inherited notificationCount field. The gating happens only when the count is
 * read: getNotificationCount reports it only while HerbsFeature is ACTIVE and the herbs widget on
 * ProfitModesPage is not locked. The constructor links this provider to
 * FarmSeedInfoNotificationProvider through NotificationsManager and subscribes it to the event
 * module. Each event handler below then only asks NotificationsManager to refresh this provider's
 * state.
 */
package com.dralevia.zombieoutpost.farm.notification;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbDrawFinishedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbEnhancedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbsAddedEvent;
import com.dralevia.zombieoutpost.farm.events.FarmHarvestEvent;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.FarmSeedInfoNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.HerbsFeature;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.ProfitModesPage;

/**
 * Top-level herbs notification, like the books one: one for a claimable cart and one when any
 * herb can be enhanced, plus the seed spoil warning as a dependency. Silent until the herbs
 * feature is active and the farming row is unlocked.
 */
public class HerbsNotificationProvider extends ANotificationProvider implements EventListener {

    public HerbsNotificationProvider() {
        NotificationsManager.addDependency(this, FarmSeedInfoNotificationProvider.class);

        // Listening starts in the constructor, so this instance receives herb events from the
        // moment it is created, and it is this same instance that every handler passes to
        // NotificationsManager.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void updateNotificationCount() {
        // Each true condition adds one, so the stored count is 0, 1 or 2; a claimable cart with
        // nothing enhanceable gives 1, and both together give 2.
        int count = 0;
        if (FarmManager.canClaimCart()) count++;
        if (FarmManager.get().getEnhancementManager().canEnhanceAny()) count++;
        notificationCount = count;
    }

    @Override
    public int getNotificationCount() {
        TutorialFeatureManager featureManager = API.get(TutorialFeatureManager.class);
        // The feature and lock gates run on every read instead of in updateNotificationCount, so
        // while either gate applies, a stored nonzero count is hidden as 0 rather than cleared.
        if (featureManager.getFeature(HerbsFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) return 0;
        if (isWidgetLocked()) return 0;
        return super.getNotificationCount();
    }

    @EventHandler
    public void onFeatureActivatedEvent(FeatureActivatedEvent event) {
        // Exact class comparison, so only an activation whose feature is exactly HerbsFeature
        // triggers a refresh; any other feature, or a subclass instance, is ignored.
        if (event.getFeature().getClass() == HerbsFeature.class) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onHarvest(FarmHarvestEvent event) {
        // A harvest can change whether a cart is claimable or a herb is enhanceable, so the
        // provider is refreshed; the cart, herb-added and enhanced handlers below do the same for
        // their own events.
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onCartClaimed(HerbDrawFinishedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onHerbsAdded(HerbsAddedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onHerbEnhanced(HerbEnhancedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    /**
     * Treated as unlocked while the profit modes page does not exist yet.
     */
    private boolean isWidgetLocked() {
        if (!PageManager.pageExists(ProfitModesPage.class)) return false;
        ProfitModesPage page = PageManager.get(ProfitModesPage.class);
        // A null page counts as unlocked, the same as a page that does not exist.
        if (page == null) return false;
        return page.isHerbsLocked();
    }
}
