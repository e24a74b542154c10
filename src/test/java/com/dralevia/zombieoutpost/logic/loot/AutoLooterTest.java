package com.dralevia.zombieoutpost.logic.loot;

import static org.junit.Assert.assertEquals;

import com.dralevia.engine.api.API;
import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.logic.missions.AutoLootData;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * Auto loot on the game as the start run brings it up: each timer roll spends a batch of shovels
 * and queues the gear, until the queue is full.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AutoLooterTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    private int lootsUsed() throws Exception {
        return game.onGame(() -> API.get(SaveData.class).get().getMissionsData().getLootsUsed());
    }

    @Test
    public void aBatchThatFillsTheQueueStillQueuesEveryShovelSpent() throws Exception {
        game = new NewPlayerGame("auto-looter-test");
        int lootsBefore = lootsUsed();
        LootingSystem looting = game.onGame(() -> {
            LootingSystem system = API.get(LootingSystem.class);
            CustomCurrencyBank.setAmount(CustomCurrency.LOOT_SHOVEL, 10);
            // a roll every 0.04 s instead of 4 s
            system.setCheatLootSpeedMultiplier(100);
            // any gear passes, two shovels a roll: the queue (full at 3) fills at the second roll's first item
            AutoLootData data = new AutoLootData();
            data.setMilitaryRarity(MilitaryRarity.RUSTED);
            data.setNumShovelsUsedAtOnce(2);
            system.startAutoLoot(data);
            return system;
        });

        game.until(() -> game.onGame(() -> looting.getAutoLooter().isWaitingForQueueSpace()));
        assertEquals("shovels spent by two rolls", 4, lootsUsed() - lootsBefore);
        assertEquals("gear queued for the 4 shovels of two rolls", 4, (int) game.onGame(() -> looting.getLootQueue().size));
    }
}
