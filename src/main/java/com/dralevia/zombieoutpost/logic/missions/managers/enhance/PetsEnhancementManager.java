/*
 * Connects the generic enhancement flow to pets. The inventory and the max level, milestone and
 * cost config come from PetsManager, and new levels and quantities are set directly on each Pet.
 * After a single checked enhancement, the save data is written and the user's pets are updated
 * remotely. After a bulk enhancement with at least one change, it does the same and shows the pets
 * enhance screen.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.enhance;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.pets.PetEnhancedEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.managers.enhance.screen.PetsEnhanceScreenInfoProvider;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.screens.enhance.pets.PetsEnhanceScreen;

public class PetsEnhancementManager extends AEnhancementManager<Pet> {

    public PetsEnhancementManager() {
        // Kept in the base class field and handed to PetsEnhanceScreen after a bulk enhancement.
        infoProvider = new PetsEnhanceScreenInfoProvider();
    }

    @Override
    protected void onSingleEnhanceCompleted(Pet item) {
        // Saves locally first, then sends the updated pets to the remote save.
        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserPets();
    }

    @Override
    protected void onEnhanceAllCompleted() {
        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserPets();
        // Called only when enhanceAll upgraded something, so the screen is not opened when nothing
        // changed.
        CustomScreenManager.show(PetsEnhanceScreen.class).setData(infoProvider);
    }

    @Override
    public Array<Pet> getInventory() {
        return PetsManager.getSaveData().getInventory();
    }

    @Override
    protected void setItemLevel(Pet item, int newLevel) {
        item.setLevel(newLevel);
    }

    @Override
    protected void setQuantity(Pet item, int newQuantity) {
        item.setQuantity(newQuantity);
    }

    @Override
    protected int getMaxLevel() {
        return PetsManager.getConfig().getMaxLevel();
    }

    @Override
    protected int[] getEnhanceLevelMilestones() {
        return PetsManager.getConfig().getEnhanceLevelMilestones();
    }

    @Override
    protected int[] getEnhanceCosts() {
        return PetsManager.getConfig().getEnhanceCosts();
    }

    @Override
    protected void onItemEnhanced(Pet item) {
        // Runs on every single level step, including each step inside a bulk enhance.
        PetEnhancedEvent.fire(item);
    }
}
