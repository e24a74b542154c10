/*
 * Gathers missions checks against the downloaded gear skins and against stat counting. A skinless
 * gear falls back to its slot's default skin. A skin unlocked while two loot sources inject it
 * stays out of the pool after one source is removed. StatCounter applies MUL boosts and spec
 * boosts. DownloadedContent is started and the military gear skins loaded before every test, then
 * stopped after.
 */
package com.dralevia.zombieoutpost.logic.missions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.events.missions.SkinUnlockedEvent;
import com.dralevia.zombieoutpost.logic.SpecialSkinLootManager;
import com.dralevia.zombieoutpost.resources.DownloadedContent;
import com.dralevia.zombieoutpost.specialization.data.SpecializationSaveData;
import com.dralevia.zombieoutpost.specialization.logic.SpecializationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A looted gear of a slot with skins keeps no skin when the skin roll finds none of the rolled
 * tier for its slot (SkinManager.rollNewSkin, e.g. tier d for the head after a handle upgrade).
 * Its icon, title and the equip dialog's skins panel then take the slot's default skin, which the
 * downloaded skins data must hold.
 */
@RunWith(RobolectricTestRunner.class)
public class MilitaryGearSkinFallbackTest {

    @Before
    public void setUp() {
        DownloadedContent.start();
        GameData.get().loadMilitaryGearSkins();
    }

    @After
    public void tearDown() {
        DownloadedContent.stop();
    }

    @Test
    public void gearWithoutSkinTakesItsSlotsDefaultSkin() {
        // Every slot in SLOTS_WITH_SKINS is checked with its skin set to null, so getSkinData has
        // to fall back; the data returned must belong to that same slot.
        for (MilitarySlot slot : MilitarySlot.SLOTS_WITH_SKINS) {
            MilitaryGear gear = new MilitaryGear();
            gear.setSlot(slot);
            gear.setSkin(null);

            MilitaryGearSkinData skinData = gear.getSkinData();
            assertNotNull(slot + " has no default skin in the data", skinData);
            assertEquals(slot, skinData.getMilitarySlot());
        }
    }

    @Test
    public void droppedSkinStaysOutOfThePoolWhenOneOfItsSourcesEnds() {
        PlayerData player = new PlayerData();
        player.initEmpty();
        API.Instance().register(SaveData.class, new SaveData()).set(player);
        SpecialSkinLootManager lootManager = new SpecialSkinLootManager();
        ObjectFloatMap<String> chances = new ObjectFloatMap<>();
        chances.put("pistol", 0.1f);
        // The same chances map is injected under two source names, so pistol is offered by both
        // flagship and rush.
        lootManager.inject("flagship", chances);
        lootManager.inject("rush", chances);

        // The unlock comes before rush is removed; afterwards pistol must be absent from the pool
        // even though flagship still lists it.
        SkinUnlockedEvent.fire("pistol");
        lootManager.remove("rush");

        assertFalse(lootManager.getSkinChances().containsKey("pistol"));
    }

    /** A MUL boost of 0.5 raises the stat by half. */
    @Test
    public void mulBoostRaisesTheStat() {
        IFightData fightData = new IFightData();
        fightData.getDefaultStats().put(MStat.ATK, 100f);
        fightData.setPetsSaveData(null);
        // Pets and specs are null, so only the default ATK and the boost count: 100 * (1 + 0.5) =
        // 150.
        fightData.setSpecsSaveData(null);
        StatCounter counter = new StatCounter();
        counter.setFightData(fightData);
        counter.addMulBoost(MStat.ATK, 0.5f);

        assertEquals(150f, counter.countStats().get(MStat.ATK, 0f), 0.01f);
    }

    /** A boost accepted on the gunner's own stat adds to the spec's base bonus of atk 10. */
    @Test
    public void specBoostAddsToTheSpecsBaseBonus() {
        GameData.get().loadSpecData();
        // The spec data is loaded and SpecializationManager registered before countStats runs.
        API.Instance().register(SpecializationManager.class, new SpecializationManager());
        SpecializationSaveData specs = new SpecializationSaveData();
        specs.setSpecName("gunner");
        specs.getBoosts().put(MStat.ATK, 4);
        IFightData fightData = new IFightData();
        fightData.getDefaultStats().put(MStat.ATK, 100f);
        fightData.setPetsSaveData(null);
        fightData.setSpecsSaveData(specs);
        StatCounter counter = new StatCounter();
        counter.setFightData(fightData);

        // Default 100, plus the base 10, plus the boost 4, gives 114.
        assertEquals(114f, counter.countStats().get(MStat.ATK, 0f), 0.01f);
    }
}
