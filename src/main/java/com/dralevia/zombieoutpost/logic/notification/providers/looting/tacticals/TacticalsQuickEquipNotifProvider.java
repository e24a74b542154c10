/*
 * Counts quick-equip opportunities for tactical items through AQuickEquipNotificationProvider. It
 * supplies the saved inventory and the loadout manager that the base class works with. Both are
 * fetched from TacticalsManager on demand: the inventory from static save data, the loadout
 * manager through an API lookup. Once registered in the constructor, it refreshes on equip,
 * unequip, loadout change, newly added tacticals and enhancement. Unlike the enhance and convert
 * providers, it has no handler for conversion, and it is the only one of the three that reacts to
 * equip and unequip.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.missions.TacticalEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalsAddedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalUnequippedEvent;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.TacticalsLoadoutManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.universal.AQuickEquipNotificationProvider;

public class TacticalsQuickEquipNotifProvider extends AQuickEquipNotificationProvider<TacticalsLoadoutManager, TacticalItem> implements EventListener {

    public TacticalsQuickEquipNotifProvider() {
        // Registering here is what connects the five handlers below; a provider built without it
        // would keep its state until refreshed from elsewhere.
        API.get(EventModule.class).registerEventListener(this);
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    protected Array<TacticalItem> getInventory() {
        // Reached through a static accessor on TacticalsManager, unlike the loadout manager below,
        // which goes through API.
        return TacticalsManager.getSaveData().getInventory();
    }

    @Override
    protected TacticalsLoadoutManager getLoadoutManager() {
        return API.get(TacticalsManager.class).getLoadoutManager();
    }


    @EventHandler
    public void onEquip(TacticalEquippedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onUnEquip(TacticalUnequippedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }


    @EventHandler
    public void onLoadoutChange(TacticalLoadoutChangedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onTacticalsAddedEvent(TacticalsAddedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    /**
     * Enhancement is handled as well, so the count is recomputed after an item's level changes.
     */
    @EventHandler
    public void onEnhance(TacticalEnhancedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }
}
