/*
 * Pets tab of the inventory UI. It gives the generic AInventoryPage the pet-specific behaviours
 * for listing, equipping, enhancing, converting and getting more pets, plus factories for the item
 * tiles and the loadout segment. After construction it ties the bottom panel's four bulk-action
 * buttons to their pet notification providers and registers itself with the event module. Pet
 * events then either refresh the affected pet's single tile through handleSingleItemUpgrade or
 * rebuild the whole page with updateData when the set of tiles or the loadout may change.
 */
package com.dralevia.zombieoutpost.pets.ui.pages.main;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.pets.PetAddedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetConvertedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetsLoadoutChangedEvent;
import com.dralevia.zombieoutpost.logic.inventory.ConvertBehavior;
import com.dralevia.zombieoutpost.logic.inventory.EnhanceBehavior;
import com.dralevia.zombieoutpost.logic.inventory.EquipBehavior;
import com.dralevia.zombieoutpost.logic.inventory.GetMoreBehavior;
import com.dralevia.zombieoutpost.logic.inventory.InventoryBehavior;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.pets.notification.PetsConvertNotifProvider;
import com.dralevia.zombieoutpost.pets.notification.PetsEnhanceNotifProvider;
import com.dralevia.zombieoutpost.pets.notification.PetsGetMoreNotifProvider;
import com.dralevia.zombieoutpost.pets.notification.PetsQuickEquipNotifProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.pets.PetDrawDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.AInventoryPage;
import com.dralevia.zombieoutpost.ui.pages.missions.IFightPage;

public class PetsPage
        extends AInventoryPage<Pet, PetItemData, PetInventoryItemContainer> implements EventListener, IFightPage {

    public PetsPage() {
        super(
                new PetsInventoryBehavior(),
                new PetsEquipBehavior(),
                new PetsEnhanceBehavior(),
                new PetsConvertBehavior(),
                new PetsGetMoreBehavior(),
                () -> new PetInventoryItemContainer(265, 272),
                PetCurrentLoadoutSegment::new
        );

        // bottomPanel is set up by the super constructor, so these registrations must come after
        // it; each links one button to the provider for its notification.
        NotificationsManager.registerButton(PetsQuickEquipNotifProvider.class, bottomPanel.getQuickEquipButton());
        NotificationsManager.registerButton(PetsGetMoreNotifProvider.class, bottomPanel.getGetMoreButton());
        NotificationsManager.registerButton(PetsEnhanceNotifProvider.class, bottomPanel.getEnhanceAllButton());
        NotificationsManager.registerButton(PetsConvertNotifProvider.class, bottomPanel.getConvertAllButton());

        addOnShowComplete(PetsManager::resumeTinderIfActive);
        // Registering in the constructor means the page gets pet events from the moment it is
        // created.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void initCurrencyArray() {
        // Only these two currencies go into the top panel's array for this page.
        topPanelCurrencyArray.add(Currency.HC);
        topPanelCurrencyArray.add(CustomCurrency.PET_VOUCHER);
    }

    @EventHandler
    public void onItemEnhanced(PetEnhancedEvent event) {
        // The enhanced pet's tile is refreshed and passed to queueInventoryBoink. The enhance-all
        // button is then re-checked, because what can still be enhanced has changed.
        queueInventoryBoink(handleSingleItemUpgrade(event.getItem()));
        bottomPanel.updateEnhanceAllButton();
    }

    @EventHandler
    public void onItemAdded(PetAddedEvent event) {
        // A newly added pet may have no tile yet, and handleSingleItemUpgrade needs one, so an
        // addition rebuilds the whole page's data.
        updateData();
    }

    @EventHandler
    public void onItemEquipped(PetEquippedEvent event) {
        handleSingleItemUpgrade(event.getItem());
    }

    @EventHandler
    public void onItemUnequipped(PetUnequippedEvent event) {
        handleSingleItemUpgrade(event.getItem());
    }

    @EventHandler
    public void onLoadoutChangedEvent(PetsLoadoutChangedEvent event) {
        // A loadout change may affect the equipped state of several pets at once, so the whole
        // page is refreshed rather than one tile.
        updateData();
    }
    
    @EventHandler
    public void onItemConvertedEvent(PetConvertedEvent event) {
        handleSingleItemUpgrade(event.getItem());
    }

    /**
     * Looks up the tile by the pet's name in the inventory's item map and pushes the new Pet into
     * it. It relies on a tile for that name already existing, and returns the tile so callers such
     * as onItemEnhanced can animate it.
     */
    private PetInventoryItemContainer handleSingleItemUpgrade(Pet item) {
        String name = item.getName();
        PetInventoryItemContainer itemContainer = getInventory().getItems().get(name);
        itemContainer.setData(item);
        return itemContainer;
    }

    /**
     * Owned pets come from PetsManager by id. Static item data comes from the game data's pets
     * item map, so getItemData(id) looks up the same map that getItemMap returns.
     */
    public static class PetsInventoryBehavior implements InventoryBehavior<Pet, PetItemData> {

        @Override
        public boolean hasItem(String id) {
            return PetsManager.hasItem(id);
        }

        @Override
        public Pet getItem(String id) {
            return PetsManager.getItem(id);
        }

        @Override
        public PetItemData getItemData(String id) {
            return GameData.get().getPetsGameData().getItemMap().get(id);
        }

        @Override
        public String getItemName(Pet item) {
            return item.getName();
        }

        @Override
        public ObjectMap<String, PetItemData> getItemMap() {
            return GameData.get().getPetsGameData().getItemMap();
        }
    }

    public static class PetsEquipBehavior implements EquipBehavior<Pet> {

        @Override
        public void equip(Pet item) {
            PetsManager.equip(item);
        }

        @Override
        public void unequip(String id) {
            // Only an id arrives here, so the Pet is fetched from PetsManager before it is
            // unequipped.
            PetsManager.unequip(PetsManager.getItem(id));
        }

        @Override
        public void quickEquip() {
            PetsManager.quickEquip();
        }

        @Override
        public boolean hasEmptySlotInCurrentSet() {
            return PetsManager.hasEmptySlotInCurrentLoadout();
        }

        @Override
        public boolean isCurrentLoadoutLocked() {
            // The lock state is read from the current loadout in the save data.
            return PetsManager.getSaveData().getCurrentLoadout().isLocked();
        }
    }

    public static class PetsEnhanceBehavior implements EnhanceBehavior {

        @Override
        public void enhanceAll() {
            // Enhance-all and convert-all go through the PetsManager instance obtained from API,
            // while the can-any checks use its static methods.
            API.get(PetsManager.class).enhanceAll();
        }

        @Override
        public boolean canEnhanceAny() {
            return PetsManager.canEnhanceAny();
        }
    }

    public static class PetsConvertBehavior implements ConvertBehavior {

        @Override
        public void convertAll() {
            PetsManager typeManager = API.get(PetsManager.class);
            typeManager.convertAll();
        }

        @Override
        public boolean canConvertAny() {
            return PetsManager.canConvertAny();
        }
    }

    public static class PetsGetMoreBehavior implements GetMoreBehavior {

        @Override
        public void onGetMoreClicked() {
            // Getting more pets opens the pet draw dialog.
            DialogManager.show(PetDrawDialog.class);
        }
    }
}
