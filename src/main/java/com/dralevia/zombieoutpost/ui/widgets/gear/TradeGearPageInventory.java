/*
 * Scrollable inventory list for one peaceful gear slot. load clears the list, puts the gear
 * equipped in that slot first, then adds the given items, blank filler widgets and the token
 * segment check. Each added item opens the equip dialog on click unless it is a token, and shows a
 * badge when the slot's notification provider counts at least one notification for that item.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.gear.APeacefulGearTabNotificationProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.gears.TradeGearEquipDialog;

public class TradeGearPageInventory extends APeacefulGearScrollableList {
    private final PeacefulGearSlot slot;

    public TradeGearPageInventory(PeacefulGearSlot slot) {
        super(240, 25);
        this.slot = slot;
    }

    @Override
    protected SlotContainer addItem(ItemSaveData data) {
        SlotContainer slotContainer = super.addItem(data);
        slotContainer.setOnClick(() -> {
            if(data.isToken()){
                // Tokens don't open the equip dialog.
                return;
            }

            // Data is set before show so the dialog opens already filled with this item.
            DialogManager.get(TradeGearEquipDialog.class).setData(data);
            DialogManager.show(TradeGearEquipDialog.class);
        });

        // Requires the slot's provider to be an APeacefulGearTabNotificationProvider; any other
        // type throws ClassCastException here.
        APeacefulGearTabNotificationProvider notification = (APeacefulGearTabNotificationProvider) NotificationsManager.getNotification(slot.getNotificationProviderClass());


        boolean shouldShowNotification = notification.getNotificationsCountForItem(data) > 0;
        slotContainer.showNotification(shouldShowNotification);
        return slotContainer;
    }

    @Override
    public void load(Array<ItemSaveData> itemSaveData) {
        cleanUp();

        // Equipped gear is indexed by the slot's ordinal; a null entry means nothing is equipped,
        // and the list then starts with the inventory items.
        ItemSaveData equippedGear = (API.get(SaveData.class).get()).getEquippedPeacefulGear().get(slot.ordinal());
        if (equippedGear != null) {
            addItem(equippedGear);
        }

        addItems(itemSaveData);
        addBlankWidgets();
        validateTokenSegment();
    }
}
