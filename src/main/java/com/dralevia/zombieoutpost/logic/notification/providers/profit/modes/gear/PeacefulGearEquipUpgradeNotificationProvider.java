/*
 * Counts peaceful gear upgrade suggestions across every slot in PeacefulGearSlot.CACHED and keeps
 * the suggested items, so item views can ask hasNotification. A gear inventory change in any slot,
 * or any equip change, asks NotificationsManager to refresh. The refresh rebuilds the set and the
 * count from TradeGearManager.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.gear;

import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.events.PeacefulItemEquipChanged;
import com.dralevia.zombieoutpost.events.missions.GearInventoryUpdatedEvent;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class PeacefulGearEquipUpgradeNotificationProvider extends ANotificationProvider implements EventListener {


    private final ObjectSet<ItemSaveData> notificationItemsSet = new ObjectSet<>();

    public PeacefulGearEquipUpgradeNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);

        this.minPriority = INotificationProvider.Priority.RED;
    }


    @Override
    public void updateNotificationCount() {
        // The reset comes first so that slots which no longer have a suggestion drop out.
        notificationCount = 0;
        notificationItemsSet.clear();

        TradeGearManager tradeGearManager = API.get(TradeGearManager.class);

        for (PeacefulGearSlot slot : PeacefulGearSlot.CACHED) {
            ItemSaveData itemSaveData = tradeGearManager.getPriorityUpgradeSuggestionForSlot(slot);
            if (itemSaveData != null) {
                notificationItemsSet.add(itemSaveData);
                // The count is per slot, not per distinct item: if HEAD and HAND both suggest the
                // same item, the set holds one entry but the count is 2.
                notificationCount++;
            }
        }
    }

    /**
     * This handler is registered with HIGH event priority, while the equip handler keeps the
     * default.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onGearInventoryChanged(GearInventoryUpdatedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onEquipChangedEvent(PeacefulItemEquipChanged event) {
        NotificationsManager.updateNotificationState(this);
    }

    public boolean hasNotification(ItemSaveData data) {
        // A null argument answers false before the set is consulted.
        if (data == null) {
            return false;
        }
        return notificationItemsSet.contains(data);
    }
}
