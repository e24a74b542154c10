/*
 * Checks the downloaded desert content through the game's own loaders and managers. setUp installs
 * the content into a temporary folder, which returns the save every test reads, and registers
 * BalanceFormulas so that API.get can find it. tearDown disposes the content again. Each test
 * first loads the part of GameData it needs, such as locations, conversations, funds,
 * subscriptions or characters, before reading from it. Some tests then move the save or spend from
 * it to see the content's numbers in use.
 */
package com.dralevia.zombieoutpost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.LevelMetaData;
import com.dralevia.zombieoutpost.data.conversations.ConversationData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.TradeGearFeature;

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
        // The TemporaryFolder rule gives each test a new folder, so every test starts from a fresh
        // install and its own save.
        saveData = DownloadedContent.install(localStorage.getRoot().toPath(), true, "desert");
        API.Instance().register(new BalanceFormulas());
    }

    @After
    public void tearDown() {
        // Releases the installed content after each test, since setUp installs it again for the
        // next one.
        DownloadedContent.dispose();
    }

    @Test
    public void startMoneyBuysTheFirstSlotOfTheFirstLevel() {
        GameData gameData = GameData.get();
        gameData.loadLocationData();
        LevelData level = gameData.fetchLevelData(saveData.get().getLocation(), saveData.get().level);
        // The level name check below runs after this call, because it asks TradeLevelManager for
        // the current level.
        gameData.setCurrentLevelData(level);
        assertEquals("desert-1", TradeLevelManager.getCurrentLevelName());

        // Index 0 and index 1 are the first two slots in the level's order, and only the first may
        // be unlocked from a fresh save.
        String first = level.getSlotNameByIndex(0);
        String second = level.getSlotNameByIndex(1);
        assertTrue(saveData.canUnlockSlot(first));
        assertFalse(saveData.canUnlockSlot(second));

        // The price is asked of BalanceFormulas through API, which is why setUp registers it.
        BigNumber price = API.get(BalanceFormulas.class).getSlotUnlockCost(first, BigNumber.make(0));
        // A one-element array lets the callback lambda record that it ran, since a local boolean
        // could not be assigned from inside it.
        boolean[] bought = {false};
        saveData.performTransaction(Cost.make(Currency.SC, price), "slot_unlock", () -> bought[0] = true);
        assertTrue(bought[0]);
        // The SC balance left after paying is not negative, so the start money covered the price.
        assertTrue(saveData.getSc().compareTo(BigNumber.make(0)) >= 0);
    }

    @Test
    public void theSecondLevelTravelsToALevelWithItsContent() {
        GameData gameData = GameData.get();
        gameData.loadLocationData();
        // The trade gear feature's lock text names its unlock level in the level format.
        assertEquals("1-5", gameData.getFormattedLevelNumber(TradeGearFeature.UNLOCK_LEVEL));

        // With the save moved to level 1 and global level 1, TradeLevelManager works out desert-3
        // as the next level.
        saveData.get().level = 1;
        saveData.get().globalLevel = 1;
        LevelMetaData next = TradeLevelManager.getNextLevelMetaDatum();
        assertEquals("desert-3", next.getName());
        // The next level's data is fetched by its location's name and its local level.
        LevelData nextLevel = gameData.fetchLevelData(next.getLocationData().getName(), next.getLocalLevel());
        assertEquals(2, nextLevel.getSlotSortedArray().size);
    }

    @Test
    public void theFirstLevelHasTheTutorialPerksAndATranslatedSpeakerConversation() {
        GameData gameData = GameData.get();
        gameData.loadLocationData();
        gameData.loadNewConversationsData();
        LevelData level = gameData.fetchLevelData(saveData.get().getLocation(), saveData.get().level);

        // TradeUpgradeTutorial guides the first level through these two perks.
        assertNotNull(level.getPerkData("addSurvivor1"));
        assertNotNull(level.getPerkData("hireStaff"));

        // Every step of the level's conversation is checked, and the speaker title is also the
        // assertion's message, so a failure names it.
        ConversationData.ConversationModel conversation = gameData.getConversationData().getConversationById(level.getConversationId());
        for (ConversationData.ConversationStep step : conversation.getSteps()) {
            // The speaker's nameplate is an ILabel, which translates a text that starts with '@'.
            assertTrue(step.getSpeakerTitle(), step.getSpeakerTitle().startsWith("@"));
        }
    }

    @Test
    public void everyLoadedFundHasARewardInEachColumn() {
        GameData.get().loadFunds();
        int loaded = 0;
        for (FundsManager.FundType fundType : FundsManager.FundType.values()) {
            // Disabled funds are skipped without being counted.
            if (!FundsManager.isFundEnabled(fundType)) continue;
            loaded++;
            // The fund page makes a column per column with rewards, then decorates all three.
            for (FundsGameData.RewardColumn column : FundsGameData.RewardColumn.values) {
                assertFalse(fundType + " " + column, FundsManager.getRewards(fundType, column).isEmpty());
            }
        }
        // At least one fund must be enabled, otherwise the loop above would pass without checking
        // anything.
        assertTrue(loaded > 0);
    }

    @Test
    public void everyPassOfTheSubscriptionsPageHasItsRewards() {
        GameData.get().loadSubscriptionsData();
        // SubscriptionsPage builds a widget for these, each listing the one-time and the daily rewards.
        for (Subscription pass : new Subscription[] {Subscription.LOOTING_PASS, Subscription.MISSIONS_PASS, Subscription.AD_TICKET_PASS,
                Subscription.ELITE_PASS, Subscription.TRADING_PASS, Subscription.FIGHTING_PASS, Subscription.FARMING_PASS}) {
            // The pass's name is the message, so a failing assertion tells which pass lacks its
            // data.
            assertNotNull(pass.name(), pass.getData().getImmediateRewardPayload());
            assertNotNull(pass.name(), pass.getData().getDailyRewardPayload());
            // The widgets' labels translate only a text that starts with '@'.
            assertTrue(pass.name(), pass.getTitle().startsWith("@"));
        }
        // The trading pass's widget shows its worker from the characters data.
        GameData.get().loadCharactersData();
        assertNotNull(GameData.get().getCharacterMap().get("revenue-rick"));
    }
}
