package com.dralevia.zombieoutpost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;

import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The trade data of the first location, read from the downloaded content by the game's loaders:
 * a new player starts in its first level, and the start money buys its first slot but not the second.
 */
public class TradeContentTest {
    @Rule
    public TemporaryFolder localStorage = new TemporaryFolder();

    private SaveData saveData;

    @Before
    public void setUp() throws Exception {
        saveData = DownloadedContent.install(localStorage.getRoot().toPath(), true, "desert");
        API.Instance().register(new BalanceFormulas());
    }

    @After
    public void tearDown() {
        DownloadedContent.dispose();
    }

    @Test
    public void startMoneyBuysTheFirstSlotOfTheFirstLevel() {
        GameData gameData = GameData.get();
        gameData.loadLocationData();
        LevelData level = gameData.fetchLevelData(saveData.get().getLocation(), saveData.get().level);
        gameData.setCurrentLevelData(level);
        assertEquals("desert-1", TradeLevelManager.getCurrentLevelName());

        String first = level.getSlotNameByIndex(0);
        String second = level.getSlotNameByIndex(1);
        assertTrue(saveData.canUnlockSlot(first));
        assertFalse(saveData.canUnlockSlot(second));

        BigNumber price = API.get(BalanceFormulas.class).getSlotUnlockCost(first, BigNumber.make(0));
        boolean[] bought = {false};
        saveData.performTransaction(Cost.make(Currency.SC, price), "slot_unlock", () -> bought[0] = true);
        assertTrue(bought[0]);
        assertTrue(saveData.getSc().compareTo(BigNumber.make(0)) >= 0);
    }
}
