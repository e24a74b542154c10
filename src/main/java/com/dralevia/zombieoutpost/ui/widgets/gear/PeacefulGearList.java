/*
 * Builds the scrollable gear list for one peaceful gear slot. Gear tiles open the owned-gear info
 * dialog on click and show a notification badge when the slot's notification provider counts
 * anything for that item. Loading puts the item equipped in that slot first, marked as in use,
 * ahead of the regular items and the blank padding.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.logic.gear.PeacefulGearManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.dialogs.gears.OwnedGearInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.AGearWidgetContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.PeacefulGearContainer;

public class PeacefulGearList extends PeacefulGearScrollableList {

    /**
     * Slot whose equipped item and notification provider this list reflects; it is fixed for the
     * list's lifetime.
     */
    private final PeacefulGearSlot slot;

    public PeacefulGearList(PeacefulGearSlot slot) {
        super(240, 25);
        this.slot = slot;
    }

    @Override
    public AGearWidgetContainer obtainGearWidget(ItemSaveData data) {
        PeacefulGearContainer widget = Pools.obtain(PeacefulGearContainer.class);
        widget.setData(data);
        widget.setLockedView(data.isLocked());
        widget.setBlueprintComponentView(API.get(PeacefulGearManager.class).isBlueprintComponent(data));
        widget.setOnClick(() -> {
            OwnedGearInfoDialog.SHOW(data);
        });
        // Any positive count shows the badge and zero hides it, so a pooled widget gets its badge
        // state set again on every obtain.
        boolean shouldShowNotification = NotificationsManager.getNotification(slot.getNotificationProviderClass()).getNotificationsCountForItem(data) > 0;
        widget.showNotification(shouldShowNotification);
        return widget;
    }

    @Override
    public void load(Array<ItemSaveData> items) {
        cleanUp();
        // Equipped gear is looked up by the slot's ordinal; a null entry means the slot is empty
        // and only the passed items are shown.
        final ItemSaveData equippedItem = API.get(SaveData.class).get().getEquippedPeacefulGear().get(slot.ordinal());
        if(equippedItem != null) {
            final AGearWidgetContainer equippedWidget = obtainGearWidget(equippedItem);
            // The cast holds because the override above always returns a PeacefulGearContainer.
            PeacefulGearContainer widget = (PeacefulGearContainer) equippedWidget;
            widget.setShowAmount(false);
            widget.setInUseView(true);
            // Added before loadItems so it sits first and is counted when blank padding fills out
            // the rows.
            addGear(equippedWidget);
        }
        loadItems(items);
    }
}
