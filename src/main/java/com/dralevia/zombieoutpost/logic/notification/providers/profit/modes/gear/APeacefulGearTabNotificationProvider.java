/*
 * Computes a one-item badge for a single peaceful gear tab, whose slot each subclass supplies
 * through getSlot. Inventory events for that slot, and any equip change, ask NotificationsManager
 * to refresh this provider. The refresh clears the old state, asks TradeGearManager for the slot's
 * suggested item and records it if there is one. The tab count is therefore 0 or 1, and
 * getNotificationsCountForItem lets item views ask whether they hold the flagged item.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.gear;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.events.PeacefulItemEquipChanged;
import com.dralevia.zombieoutpost.events.missions.GearInventoryUpdatedEvent;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public abstract class APeacefulGearTabNotificationProvider extends ANotificationProvider implements EventListener {

    /**
     * Holds at most one entry: the current suggestion, with value 1.
     */
    private final ObjectIntMap<ItemSaveData> itemNotifications = new ObjectIntMap<>();

    public APeacefulGearTabNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);

        this.minPriority = INotificationProvider.Priority.RED;
    }

    @EventHandler
    public void onGearInventoryChanged(GearInventoryUpdatedEvent event) {
        // Inventory changes in other slots leave this tab untouched.
        if(event.getSlot() != getSlot()) return;

        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onEquipChanged(PeacefulItemEquipChanged event) {
        // There is no slot filter here, so one equip change refreshes every tab subclass.
        NotificationsManager.updateNotificationState(this);
    }

    @Override
    public void updateNotificationCount() {
        // Both resets come first, so a null suggestion leaves no stale count or flagged item
        // behind.
        notificationCount = 0;
        itemNotifications.clear();

        TradeGearManager tradeGearManager = API.get(TradeGearManager.class);

        ItemSaveData suggestedItem = tradeGearManager.getNotificationSuggestionForSlot(getSlot());
        if (suggestedItem != null) {
            setSingleItemNotification(suggestedItem);
        }
    }

    private void setSingleItemNotification(ItemSaveData data) {
        notificationCount = 1;
        itemNotifications.put(data, 1);
    }

    public int getNotificationsCountForItem(ItemSaveData data) {
        // Any item that is not the current suggestion gets the default 0.
        return itemNotifications.get(data, 0);
    }

    protected abstract PeacefulGearSlot getSlot();
}
