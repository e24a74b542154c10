/*
 * Sets up the engine globals, an event module and a booster manager in the API, builds a perk
 * booster from the first statPerk in a content XML file, activates it and re-simulates. The
 * mission ATK stat parameter must then come out 10% above a base of 1. tearDown disposes the API
 * so each test starts fresh.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The content's stat perks, built from their perk XML as PerkData builds them and run by the
 * booster manager.
 */
public class MissionStatIncreaseBoosterTest {

    private BoosterManager boosterManager;

    @Before
    public void setUp() {
        // Engine globals are set before any module is registered.
        EngineGlobal.init(false, "test.boosters", "0", false);
        API api = API.Instance();
        api.register(EventModule.class, new EventModule());
        boosterManager = api.register(BoosterManager.class, new BoosterManager());
    }

    @After
    public void tearDown() {
        API.Instance().dispose();
    }

    @Test
    public void atkBoostPerkRaisesTheAtkStatByItsPercent() {
        // The path is relative to the working directory, so the test has to run from the module
        // root.
        XmlReader.Element perks = new XmlReader().parse(new FileHandle("src/main/content/location-globaldata/timed-perks-1"));
        // atk-boost: stat ATK, increasePercent 10
        PerkBooster booster = PerkBooster.generate(perks.getChildByName("statPerk"));

        boosterManager.activateBoost(booster, () -> "test_owner");
        // The value is read only after reSimulate, which comes after the activation.
        boosterManager.reSimulate();

        // A base of 1 raised by 10% gives 1 × 1.1 = 1.1; the 0.0001 tolerance absorbs float
        // rounding.
        assertEquals(1.1f, boosterManager.getValue(GameParams.MISSION_STAT_INCREASE.get(MStat.ATK.getId()), 1), 0.0001f);
    }
}
