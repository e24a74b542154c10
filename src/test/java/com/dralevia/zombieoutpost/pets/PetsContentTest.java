/*
 * Runs pets logic through PetsManager's static methods against the downloaded pets data. setUp
 * starts DownloadedContent and registers a MemorySaveData holding a player with missions data,
 * plus a RemoteSaveDataManager. It then loads the pets data and only after that registers
 * PetsManager. The tests cover getting, equipping and enhancing the default pet, a save-data round
 * trip through Json, and the success rate of a tinder pick.
 */
package com.dralevia.zombieoutpost.pets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.MemorySaveData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;
import com.dralevia.zombieoutpost.pets.data.tinder.Cluster;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.pets.logic.PetsTinderManager;
import com.dralevia.zombieoutpost.resources.DownloadedContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A pet of the downloaded pets data is got, equipped and levelled with the enhance costs of the pet
 * config.
 */
@RunWith(RobolectricTestRunner.class)
public class PetsContentTest {

    @Before
    public void setUp() {
        DownloadedContent.start();
        SaveData saveData = API.Instance().register(SaveData.class, new MemorySaveData());
        PlayerData playerData = new PlayerData();
        playerData.setMissionsData(new MissionsSaveData());
        saveData.set(playerData);
        API.Instance().register(RemoteSaveDataManager.class, new RemoteSaveDataManager());
        GameData.get().loadPetsData();
        API.Instance().register(PetsManager.class, new PetsManager());
    }

    @After
    public void tearDown() {
        DownloadedContent.stop();
    }

    @Test
    public void petIsGotAndLevelledWithItsEnhanceCost() {
        PetItemData data = PetsManager.getConfig().getItemData(PetsManager.getConfig().getDefaultName());
        // The default pet's data comes from the config; getEnhanceCost(0) is the number of copies
        // needed to go up from level 0.
        int cost = PetsManager.getEnhanceCost(0);
        assertTrue(cost > 0);

        // Adding exactly the cost allows an enhance, and enhance then spends all of it, leaving
        // level 1 with quantity 0.
        PetsManager.addItems(data, cost);
        Pet pet = PetsManager.getItem(data.getName());
        assertEquals(cost, pet.getQuantity());
        assertTrue(PetsManager.canEnhance(pet));

        PetsManager.quickEquip();
        assertTrue(PetsManager.isEquipped(pet));

        PetsManager.enhance(pet);
        assertEquals(1, pet.getLevel());
        assertEquals(0, pet.getQuantity());
        assertFalse("the next level costs copies the player lacks", PetsManager.canEnhance(pet));
        // The owned bonus at level 1 must exceed the bonus for the same rarity at level 0.
        assertTrue(PetsManager.getOwnedStatBonus(pet) > PetsManager.getOwnedStatBonus(data.getRarity(), 0));
    }

    @Test
    public void petsSavedWithoutADrawSessionLoadWithoutOne() {
        Json json = new Json();
        // A PetsSaveData with no tinder data is written and read back; the draw session must stay
        // null rather than be created on load.
        String saved = json.toJson(new PetsSaveData());

        PetsSaveData loaded = json.fromJson(PetsSaveData.class, saved);
        assertNull(loaded.getPetTinderSaveData());
    }

    @Test
    public void pickingTheLeastBundleWithoutConflictsIsNoFlawlessDraw() {
        PetItemData data = PetsManager.getConfig().getItemData(PetsManager.getConfig().getDefaultName());
        Array<Bundle> offered = new Array<>();
        // Four bundles, each holding one cluster of the default pet: counts 1 to 4 and values 10
        // to 40.
        for (int i = 1; i <= 4; i++) {
            Cluster cluster = new Cluster();
            cluster.setPetItemData(data);
            cluster.setCount(i);
            cluster.setValue(i * 10f);
            Bundle bundle = new Bundle();
            bundle.addCluster(cluster);
            offered.add(bundle);
        }
        Array<Bundle> picked = new Array<>();
        // Only the first, lowest-valued bundle is picked; the success rate must then stay under
        // MAX_SUCCESS_RATE.
        picked.add(offered.first());

        float successRate = PetsManager.calculateSuccessRate(picked, offered);
        assertTrue(successRate < PetsTinderManager.MAX_SUCCESS_RATE);
    }
}
