/*
 * Flags equipped peaceful gear that can be upgraded now. Each rebuild walks every equipped slot,
 * skips empty ones, and records items passing the upgrade check in a set whose size becomes the
 * count. hasNotification reads that set for per-item badges. Rebuilds are requested through the
 * NotificationsManager when the gear inventory is modified or when any equip change event arrives.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.gear;

import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.PeacefulItemEquipChanged;
import com.dralevia.zombieoutpost.events.missions.GearInventoryUpdatedEvent;
import com.dralevia.zombieoutpost.logic.gear.PeacefulGearManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class PeacefulGearEquipUpgradeNotificationProvider extends ANotificationProvider implements EventListener {

    private final ObjectSet<ItemSaveData> notificationItemsSet = new ObjectSet<>();

    public PeacefulGearEquipUpgradeNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;
        // Clearing first drops items that were unequipped or can no longer be upgraded.
        notificationItemsSet.clear();

        PlayerData playerData = API.get(SaveData.class).get();
        for (ItemSaveData itemSaveData : playerData.getEquippedPeacefulGear().values()) {
            // Empty slots yield null here and are skipped.
            if (itemSaveData == null) continue;

            if (!canBeUpgraded(itemSaveData)) continue;

            notificationItemsSet.add(itemSaveData);
            notificationCount++;
        }
    }

    /**
     * This handler is declared with HIGH priority, unlike the tab providers' inventory handler.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onGearInventoryChanged(GearInventoryUpdatedEvent event) {
        if (!event.isInventoryModified()) return;

        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onEquipChangedEvent(PeacefulItemEquipChanged event) {
        NotificationsManager.updateNotificationState(this);
    }

    /**
     * Items at EXOTIC rarity or above use the exotic upgrade check, and lower rarities use the
     * junk check. An item whose ordinal equals EXOTIC's goes to canExoticBeUpgraded.
     */
    private boolean canBeUpgraded(ItemSaveData item) {
        PeacefulGearManager manager = API.get(PeacefulGearManager.class);
        int rarityOrdinal = item.getRarity().ordinal();

        if (rarityOrdinal >= Rarity.EXOTIC.ordinal()) {
            return manager.canExoticBeUpgraded(item);
        }

        return manager.canItemBeUpgradedWithJunk(item);
    }

    public boolean hasNotification(ItemSaveData item) {
        // A null item, such as an empty slot, never has a notification.
        if (item == null) return false;

        return notificationItemsSet.contains(item);
    }
}
