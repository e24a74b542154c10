/*
 * Counts notifications for one gear slot's tab. It adds owned non-token items whose rarity beats
 * the item equipped in that slot to owned blueprints the gear manager reports as creatable. A
 * modified gear inventory event asks the NotificationsManager to refresh this provider. That
 * refresh rebuilds both the total and a per-item map, and item lookups read the map until the next
 * rebuild. Subclasses only choose the slot.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.gear;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.events.missions.GearInventoryUpdatedEvent;
import com.dralevia.zombieoutpost.logic.gear.PeacefulGearManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public abstract class APeacefulGearTabNotificationProvider extends ANotificationProvider implements EventListener {

    /**
     * Per-item counts from the last rebuild. getAndIncrement starts a missing key at 0 and adds 1
     * each time, so an item hit by both passes would reach 2.
     */
    private final ObjectIntMap<ItemSaveData> itemNotifications = new ObjectIntMap<>();

    public APeacefulGearTabNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        minPriority = INotificationProvider.Priority.RED;
    }

    @EventHandler
    public void onGearInventoryChanged(GearInventoryUpdatedEvent event) {
        if (!event.isInventoryModified()) return;

        NotificationsManager.updateNotificationState(this);
    }

    @Override
    public void updateNotificationCount() {
        // The total and the map are reset first, so items that are no longer owned or creatable
        // drop out instead of keeping stale counts.
        notificationCount = 0;
        itemNotifications.clear();

        int equipSuggestionNotificationCount = updateEquipSuggestionNotificationCount();
        int blueprintCreationNotificationCount = updateBlueprintCreationNotificationCount();

        notificationCount += equipSuggestionNotificationCount;

        notificationCount += blueprintCreationNotificationCount;
    }

    /**
     * Counts owned slot items that are strictly rarer than the equipped one by rarity ordinal.
     * Tokens are skipped, and equal rarity does not count.
     */
    private int updateEquipSuggestionNotificationCount() {
        PeacefulGearSlot slot = getSlot();

        ItemSaveData currentEquipped = API.get(SaveData.class).get().getEquippedPeacefulGear().get(slot.ordinal());
        // -1 when the slot is empty, so any owned item counts as better
        int itemRarityOrdinal = currentEquipped == null ? -1 : currentEquipped.getRarity().ordinal();

        ObjectMap<String, PeacefulGearItemData> itemMap = API.get(GameData.class).getItemMap();

        int newItemsCount = 0;

        for (ItemSaveData peacefulGearInventoryItem : API.get(PeacefulGearManager.class).getOwnedInventoryItemsForSlot(slot)) {
            if (peacefulGearInventoryItem.isToken()) continue;

            // The candidate's rarity comes from static item data looked up by identifier, while
            // the equipped item's rarity comes from its save data. For example, equipped ordinal 2
            // against inventory ordinal 3 counts, but 2 against 2 does not.
            int inventoryItemRarityOrdinal = itemMap.get(peacefulGearInventoryItem.getIdentifier()).getRarity().ordinal();
            if (inventoryItemRarityOrdinal > itemRarityOrdinal) {
                newItemsCount++;
                itemNotifications.getAndIncrement(peacefulGearInventoryItem, 0, 1);
            }
        }

        return newItemsCount;
    }

    /**
     * Only entries flagged as blueprints that the manager reports as creatable are counted and
     * marked.
     */
    private int updateBlueprintCreationNotificationCount() {
        PeacefulGearSlot slot = getSlot();

        int creatableItemsCount = 0;

        PeacefulGearManager manager = API.get(PeacefulGearManager.class);
        for (ItemSaveData slotBlueprint : manager.getOwnedBlueprintsForSlot(slot)) {
            if (!slotBlueprint.isBlueprint() || !manager.canBeCreated(slotBlueprint)) continue;

            creatableItemsCount++;
            itemNotifications.getAndIncrement(slotBlueprint, 0, 1);
        }

        return creatableItemsCount;
    }

    /**
     * Reads the last rebuild's map, returning 0 for items without a notification.
     */
    public int getNotificationsCountForItem(ItemSaveData item) {
        return itemNotifications.get(item, 0);
    }

    protected abstract PeacefulGearSlot getSlot();

}
