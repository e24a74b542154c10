/*
 * Fills a grid of gear slot widgets from save data and pads it with blank slots so the grid never
 * looks sparse. Every widget added here is also appended to gearWidgets, so that list mirrors the
 * grid's children in the same order. loadItemsForSlot shows the item equipped in one slot first,
 * marked as in use, then that slot's non-blueprint inventory items with notification dots and a
 * click that opens the info dialog. loadFromArray shows any given items, blueprints included, sets
 * no click handlers and always pads to twenty cells.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.gear.PeacefulGearManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.gear.PeacefulGearNotificationProvider;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.gears.PeacefulGearInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.AGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.BlueprintContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.PeacefulGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.layerwidgets.InUseLayerWidget;

public class PeacefulGearsContainer extends WidgetsContainer<BorderedTable> {

    private Array<AGearContainer> gearWidgets = new Array<>();
    /**
     * Lower bound on cells shown by loadItemsForSlot: two full rows, e.g. 5 columns gives 10
     * cells.
     */
    private final int minPrefSlotAmount;

    public Array<AGearContainer> getGearWidgets() {
        return gearWidgets;
    }

    public PeacefulGearsContainer(int rows, int columns, int pads) {
        super(rows, columns, pads);
        this.minPrefSlotAmount = columns * 2;
    }

    /**
     * Clears the tracking list and the real children together so they stay in step; both loaders
     * call this first, so reloading replaces the grid instead of appending to it.
     */
    public void wipe() {
        gearWidgets.clear();
        clearChildren();
    }

    public void loadItemsForSlot(PeacefulGearItemData.GearSlot slot) {
        wipe();


        PeacefulGearManager peacefulGearManager = API.get(PeacefulGearManager.class);
        Array<ItemSaveData> inventoryItems = peacefulGearManager.getInventoryItemsBySlot(slot);

        //Check if there is item currently used
        ItemSaveData usedItem = API.get(SaveData.class).get().getEquippedPeacefulGear().get(slot.ordinal());
        // The equipped item is added before the loop so it takes the first cell of the grid.
        if (usedItem != null) {
            addCurrentUsedOne(slot.ordinal());
        }

        PeacefulGearNotificationProvider notificationProvider = NotificationsManager.getProvider(PeacefulGearNotificationProvider.class);
        ObjectIntMap<ItemSaveData> notificationMap = notificationProvider.getItemNotifications();

        for (int i = 0; i < inventoryItems.size; i++) {


            ItemSaveData itemSaveData = inventoryItems.get(i);

            if (itemSaveData.isBlueprint()) {
                // Blueprints are left out of the per-slot view; only loadFromArray builds
                // BlueprintContainer cells.
                continue;
            }

            PeacefulGearContainer gearContainer = new PeacefulGearContainer();

            // Items with no notification entry get the default 0, so their dot is hidden.
            int notificationCount = notificationMap.get(itemSaveData, 0);
            if (notificationCount > 0) {
                gearContainer.showNotification();
            } else {
                gearContainer.hideNotification();
            }

            gearContainer.setData(itemSaveData);
            // The click reads the container's data when it fires, not a value captured at build
            // time.
            gearContainer.setOnClick(
                () -> GameUI.showDialog(PeacefulGearInfoDialog.class)
                    .setData((gearContainer.getItemSaveData()))
            );

            add(gearContainer);
            gearWidgets.add(gearContainer);

            if (peacefulGearManager.isBlueprintComponent(itemSaveData)) {
                gearContainer.addLayer(PeacefulGearContainer.BlueprintLayer.class);
            }
        }

        // The count includes the equipped cell, e.g. minimum 10, one equipped and 3 inventory
        // items makes 4, so 6 blanks are added.
        int size = gearWidgets.size;
        if (size < minPrefSlotAmount) {
            fillEmptySpace(minPrefSlotAmount - size);
        }
    }

    public void loadFromArray(Array<ItemSaveData> itemSaveDataArray, boolean blueprints) {
        wipe();

        for (int i = 0; i < itemSaveDataArray.size; i++) {
            ItemSaveData itemSaveData = itemSaveDataArray.get(i);
            AGearContainer gearContainer;
            if (itemSaveData.isBlueprint()) {
                gearContainer = new BlueprintContainer();
            } else {
                gearContainer = new PeacefulGearContainer();
            }
            add(gearContainer);
            gearWidgets.add(gearContainer);

            gearContainer.setData(itemSaveData);

            // The blueprint layer is added only when the caller asks for it, and it is applied to
            // BlueprintContainer cells as well as gear cells.
            if (blueprints && API.get(PeacefulGearManager.class).isBlueprintComponent(itemSaveData)) {
                gearContainer.addLayer(PeacefulGearContainer.BlueprintLayer.class);
            }
        }

        // Pads to a fixed 20 cells whatever the column count, e.g. 7 items get 13 empty cells.
        if (gearWidgets.size < 20) {
            int missingSlots = 20 - gearWidgets.size;
            for (int i = 0; i < missingSlots; i++) {
                addEmptyWidget();
            }
        }
    }

    /**
     * Does the same as createAndAddBlankWidget but returns nothing.
     */
    private void addEmptyWidget() {
        PeacefulGearContainer gearContainer = new PeacefulGearContainer();
        add(gearContainer);
        gearWidgets.add(gearContainer);
    }

    /**
     * Reads the equipped entry again and stops on null, so a caller that skips the check adds
     * nothing.
     */
    private void addCurrentUsedOne(int slotOrdinal) {
        PlayerData playerData = API.get(SaveData.class).get();
        ItemSaveData itemSaveData = playerData.getEquippedPeacefulGear()
            .get(slotOrdinal);
        if (itemSaveData == null) {
            return;
        }

        PeacefulGearContainer gearContainer = createAndAddBlankWidget();
        gearContainer.setData(itemSaveData);

        if (API.get(PeacefulGearManager.class).isBlueprintComponent(itemSaveData)) {
            gearContainer.addLayer(PeacefulGearContainer.BlueprintLayer.class);
        }

        gearContainer.setOnClick(
            () -> GameUI.showDialog(PeacefulGearInfoDialog.class)
                .setData(itemSaveData)
        );

        // This layer is what marks the cell as the equipped one.
        gearContainer.addLayer(InUseLayerWidget.class);
    }

    private void fillEmptySpace(int amountMissing) {
        for (int i = 0; i < amountMissing; i++) {
            createAndAddBlankWidget();
        }
    }

    /**
     * Public so callers can append a blank cell and fill it themselves; it is still tracked in
     * gearWidgets.
     */
    public PeacefulGearContainer createAndAddBlankWidget() {
        PeacefulGearContainer gearContainer = new PeacefulGearContainer();
        add(gearContainer);
        gearWidgets.add(gearContainer);
        return gearContainer;
    }

}
