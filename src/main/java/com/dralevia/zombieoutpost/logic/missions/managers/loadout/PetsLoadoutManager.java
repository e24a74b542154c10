/*
 * Adapts the generic loadout manager to pets, with pet names as the stored slot values. Equip and
 * unequip first check that PetsManager holds the pet, then delegate to the superclass and push pet
 * data through RemoteSaveDataManager. Loadouts, inventory, the slot limit and item lookup come
 * from PetsManager's save data and config. A slot is locked until the draw count reaches that
 * slot's requirement, and quick-equip takes the top pets from the inventory up to the number of
 * unlocked slots.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.loadout;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.events.missions.pets.PetEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetsLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetsLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.managers.equip.UniversalQuicEquipStrategies;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PetsLoadoutManager extends ALoadoutManager<Pet, String> {

    private static final Logger log = LoggerFactory.getLogger(PetsLoadoutManager.class);


    @Override
    public void equip(Pet item, int slot) {
        // A pet the PetsManager does not hold is only logged, so neither the superclass equip nor
        // the remote sync runs for it.
        if (!PetsManager.hasItem(item.getName())) {
            log.warn("item {} is not in the inventory, hence can not be equipped", item.getName());
            return;
        }

        super.equip(item, slot);
        // The remote pet sync runs only after the superclass equip has returned.
        RemoteSaveDataManager.updateUserPets();
    }

    @Override
    public void unequip(Pet item) {
        if (!PetsManager.hasItem(item.getName())) {
            log.warn("Item {} is not in the inventory, hence can not be unequipped", item.getName());
            return;
        }
        super.unequip(item);
        RemoteSaveDataManager.updateUserPets();
    }

    @Override
    public ItemLoadoutCollectionSaveData<String> getLoadouts() {
        return PetsManager.getSaveData().getLoadouts();
    }


    @Override
    public boolean isSlotLocked(int slot) {
        // A slot stays locked while draws are strictly below the requirement: with 10 required, 9
        // draws is locked and 10 is unlocked.
        int requiredDraws = PetsManager.getDrawsRequiredToUnlockSlot(slot);
        return PetsManager.getDraws() < requiredDraws;
    }


    @Override
    public Pet getItemData(String id) {
        return PetsManager.getItem(id);
    }

    @Override
    public String getSlotData(Pet item) {
        // The pet name is what a loadout slot stores, and getItemData turns it back into a Pet
        // through PetsManager.getItem.
        return item.getName();
    }

    @Override
    public void fireEquippedEvent(Pet item, int slot) {
        // The event is obtained from the event module, not constructed, and is filled in before
        // fireEvent is called.
        PetEquippedEvent event = API.get(EventModule.class).obtainFreeEvent(PetEquippedEvent.class);
        event.setItem(item);
        event.setSlot(slot);

        API.get(EventModule.class).fireEvent(event);
    }


    @Override
    public void fireUnequippedEvent(Pet item, int slot) {
        // Only the item is set on the unequip event; the slot argument is not passed on.
        PetUnequippedEvent event = API.get(EventModule.class).obtainFreeEvent(PetUnequippedEvent.class);
        event.setItem(item);

        API.get(EventModule.class).fireEvent(event);
    }

    @Override
    public void fireLoadoutChangedEvent(int toLoadout) {
        PetsLoadoutChangedEvent.fire(toLoadout);
        // Switching loadouts also pushes pet data remotely, like equip and unequip do.
        RemoteSaveDataManager.updateUserPets();
    }

    @Override
    public void fireLoadoutTitleChangedEvent(int loadout) {
        PetsLoadoutTitleChangedEvent.fire(loadout);
    }

    @Override
    public int getMaxSlots() {
        // A negative configured maximum is clamped, so -1 gives 0 slots.
        return Math.max(0, PetsManager.getConfig().getMaxEquip());
    }

    @Override
    public Array<Pet> getInventory() {
        return PetsManager.getSaveData().getInventory();
    }

    @Override
    public Array<Pet> getQuickEquipSuggestion() {
        Array<Pet> loadOut = new Array<>();
        int availableSlots = getUnlockedSlotsAmount();
        Array<Pet> inventory = getInventory();
        // No comparator is passed here, unlike the tactical manager, so the ordering is whatever
        // pickTopN uses by default.
        UniversalQuicEquipStrategies.pickTopN(inventory, availableSlots, loadOut);
        return loadOut;
    }
}
