/*
 * Supplies the tactical-item case to the shared max-level convert badge: the base class does the
 * counting, and this subclass supplies the tactical convertor and the events that should trigger a
 * recount. The constructor registers the instance with the event module. After that, each of the
 * four handlers reacts to a tactical change by asking NotificationsManager to refresh this
 * provider. Nothing is kept in a field; the convertor is looked up from TacticalsManager each time
 * it is requested.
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
import com.dralevia.zombieoutpost.logic.missions.managers.convert.TacticalMaxLevelItemConvertor;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.universal.AMaxLevelConvertNotifProvider;

public class TacticalsConvertNotifProvider extends AMaxLevelConvertNotifProvider<TacticalItem, TacticalMaxLevelItemConvertor> implements EventListener {

    public TacticalsConvertNotifProvider() {
        // Registration happens in the constructor, so the handlers are live as soon as the object
        // exists; without it no tactical event would ever trigger a refresh here.
        API.get(EventModule.class).registerEventListener(this);
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    protected TacticalMaxLevelItemConvertor getConvertor() {
        // Resolved through API on every call rather than stored, so the provider always uses
        // whatever convertor TacticalsManager holds at that moment.
        return API.get(TacticalsManager.class).getMaxLvlConvertor();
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
        NotificationsManager.updateNotificationState(this);
    }

    /**
     * A conversion changes the items the convertor sees, so the count is refreshed right after it.
     */
    @EventHandler
    public void onConvert(TacticalConvertedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

}
