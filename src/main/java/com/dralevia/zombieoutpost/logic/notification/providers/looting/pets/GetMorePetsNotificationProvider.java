/*
 * Counts the pet chests the player could open now with mission currency, and reports nothing while
 * the pet tutorial is locked. Chest definitions come from the pet chest dialog, and affordability
 * comes from the missions currency manager. A change in the pet voucher balance triggers a
 * refresh, alongside the inherited navigation refresh and level-based priority.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.pets;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.zombieoutpost.data.missions.GuaranteedPetChestData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.soft.PetTutorial;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.pets.PetsChestDialog;

public class GetMorePetsNotificationProvider extends APetPriorityChangeNotificationProvider {

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;

        // The count is reset before this return, so a locked tutorial yields no notification.
        if (PetTutorial.isLocked()) {
            return;
        }

        MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);
        ObjectMap<String, GuaranteedPetChestData> chestData = DialogManager.get(PetsChestDialog.class).getChestData();

        // Each affordable chest adds one, except that the mythic chest is always skipped and any
        // chest priced in HC is ignored.
        for (ObjectMap.Entry<String, GuaranteedPetChestData> entry : chestData) {
            GuaranteedPetChestData pet = entry.value;
            if (pet.getChestId().equals("petMythic")) {
                continue;
            }
            Cost cost = pet.getCost();
            if (cost.getCurrency() != Currency.HC && currencyManager.canAfford(cost)) {
                notificationCount++;
            }
        }

    }

    @EventHandler
    public void onCurrencyUpdated(MissionCurrencyChangedEvent event) {
        if (event.getCurrencyType() == CustomCurrency.PET_VOUCHER) {
            NotificationsManager.updateNotificationState(this);
        }
    }
}
