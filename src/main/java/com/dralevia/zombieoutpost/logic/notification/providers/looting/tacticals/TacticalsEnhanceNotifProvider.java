/*
 * Supplies the tactical-item case to the shared enhancement badge: counting is left to
 * AEnhanceNotificationProvider, and this subclass only names the tactical enhancement manager and
 * the events that should trigger a recount. Construction registers the instance as an event
 * listener. From then on, additions, loadout changes, enhancements and conversions of tactical
 * items each ask NotificationsManager to refresh this provider. The handler set matches the
 * convert provider's, so both badges are refreshed by the same events.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.missions.TacticalEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalsAddedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalConvertedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalLoadoutChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.missions.managers.enhance.TacticalsEnhancementManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.universal.AEnhanceNotificationProvider;

public class TacticalsEnhanceNotifProvider extends AEnhanceNotificationProvider<TacticalsEnhancementManager, TacticalItem> implements EventListener{

    public TacticalsEnhanceNotifProvider() {
        // Without this registration none of the handlers below would run and the badge would only
        // change when refreshed from elsewhere.
        API.get(EventModule.class).registerEventListener(this);
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public TacticalsEnhancementManager getEnhancementManager() {
        // Looked up through API on each call, not cached, so it follows the manager
        // TacticalsManager currently exposes.
        return API.get(TacticalsManager.class).getEnhancementManager();
    }

    @EventHandler
    public void onTacticalsAddedEvent(TacticalsAddedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }


    @EventHandler
    public void onLoadoutChange(TacticalLoadoutChangedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onEnhance(TacticalEnhancedEvent event) {
        // Enhancing an item can change what is still enhanceable, hence the refresh.
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onConvert(TacticalConvertedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }
}
