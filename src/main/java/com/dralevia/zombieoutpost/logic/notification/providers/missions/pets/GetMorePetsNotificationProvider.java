/*
 * Counts the pet chests the player can afford with non-gem currency, but only once pets are
 * unlocked in the missions save data. The chest list is read from the PetsChestDialog instance
 * that GameUI returns, and each chest's cost is checked through the missions currency manager. A
 * recount is requested only when the pet voucher balance changes.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.pets;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.GuaranteedPetChestData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionCurrencyCost;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.missions.pets.PetsChestDialog;

public class GetMorePetsNotificationProvider extends ANotificationProvider implements EventListener {

    public GetMorePetsNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        minPriority = INotificationProvider.Priority.ORANGE;
    }

    @Override
    public void updateNotificationCount() {
        // The count is reset first, so it stays 0 while pets are locked.
        notificationCount = 0;
        if (API.get(SaveData.class).get().getMissionsData().isPetsUnlocked()) {
            MissionsCurrencyManager currencyManager = (MissionsCurrencyManager) API.get(MissionsCurrencyManager.class);
            PetsChestDialog dialog = GameUI.getDialog(PetsChestDialog.class);
            ObjectMap<String, GuaranteedPetChestData> chestData = dialog.getChestData();

            for (ObjectMap.Entry<String, GuaranteedPetChestData> entry : chestData) {
                GuaranteedPetChestData value = entry.value;
                String chestId = value.getChestId();
                // The chest with the id "petMythic" is always skipped, whatever its cost.
                if (chestId.equals("petMythic")) {
                    continue;
                }
                MissionCurrencyCost cost = value.getCost();
                // Chests priced in gems are never counted, even when the player can afford them.
                if (cost.isGemCost()) {
                    continue;
                } else {
                    // Each affordable chest adds one. For example, two affordable non-gem chests
                    // give a count of 2.
                    if (currencyManager.canAfford(cost)) {
                        notificationCount++;
                    }
                }
            }
        }
    }

    @EventHandler
    public void onCurrencyUpdated(MissionCurrencyChangedEvent event) {
        // Changes to any other currency do not trigger a refresh here, even if a chest's cost uses
        // that currency.
        if (event.getCurrencyType() == CustomCurrency.PET_VOUCHER) {
            NotificationsManager.updateNotificationState(this);
        }
    }
}
