/*
 * Drives FarmManager on a clock the test controls, with only a small farm config loaded. setUp
 * registers in API what the manager uses: events, platform, a GameData that loads nothing else, an
 * in-memory save with empty player data, and a RemoteSaveDataManager. It then creates the manager
 * on a FarmTimeManager that reads now[0], syncs the farm state and adds tile 0. Tests move time
 * forward by adding to now[0] and check planting, growth, the night close and the cart's limits.
 * tearDown disposes API and clears Gdx.app, so no registration carries into the next test.
 */
package com.dralevia.zombieoutpost.farm.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.TestPlatformUtils;
import com.dralevia.zombieoutpost.data.MemorySaveData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.farm.data.FarmSaveData;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;

import java.lang.reflect.Proxy;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The farm's jobs through FarmManager on a fixed clock: plant, grow with farm time, harvest into
 * the cart, and claim the cart once it holds the minimum.
 */
public class FarmManagerTest {

    private static final long MINUTE = 60_000L;

    /** Game data with the farm config below and nothing else loaded. */
    public static class FarmOnlyGameData extends GameData {
        /**
         * Left empty, so that building this GameData loads no content and the farm config comes
         * only from setUp.
         */
        @Override
        protected void init() {
        }

        @Override
        protected void loadGlobalData() {
        }
    }

    /**
     * The farm clock's supplier reads this one-element array on every call, so adding to now[0]
     * advances farm time.
     */
    private final long[] now = new long[1];
    private FarmManager manager;

    @Before
    public void setUp() {
        EngineGlobal.init(false, "test.farm", "0", false);
        // ASaveData reads its preferences from Gdx.app when it is built; nothing else is used.
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Application.class}, (proxy, method, args) -> null);
        API.Instance().register(EventModule.class, new EventModule());
        API.Instance().register(PlatformUtils.class, new TestPlatformUtils());

        GameData gameData = API.Instance().register(GameData.class, new FarmOnlyGameData());
        JsonReader reader = new JsonReader();
        // The second JSON sets the numbers the tests rely on: a 60-minute cycle yielding 4 herbs,
        // a cart that holds at most 6 and can be claimed from 3, and a day starting at hour 6.
        gameData.getFarmGameData().load(
                reader.parse("[{\"id\":\"mint\",\"rarity\":0},{\"id\":\"sage\",\"rarity\":0}]"),
                reader.parse("{\"slotUnlocks\":[0,50],\"general\":{\"maxLoadouts\":1,\"maxLevel\":5,\"convertAmount\":3},"
                        + "\"profitPerRarity\":[5],\"farmhouse\":{\"rarityMatrix\":[[1,1,1]],\"levels\":[10,20]},"
                        + "\"tiles\":{\"cycleMinutes\":60,\"yield\":4,\"seedCost\":0,\"unlockHarvest\":[0,0,100]},"
                        + "\"time\":{\"dayStartHour\":6},\"cart\":{\"max\":6,\"minToClaim\":3}}"));

        SaveData saveData = API.Instance().register(SaveData.class, new MemorySaveData());
        PlayerData playerData = new PlayerData();
        playerData.setMissionsData(new MissionsSaveData());
        saveData.set(playerData);
        API.Instance().register(RemoteSaveDataManager.class, new RemoteSaveDataManager());

        // The clock starts at noon local time, inside the open hours, so the night test can count
        // forward to 21:30 and then 23:30.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        now[0] = noon.getTimeInMillis();

        // The manager is kept in the field and also registered in API, because the tests call both
        // its instance methods and FarmManager's static ones.
        manager = API.Instance().register(FarmManager.class, new FarmManager(new FarmTimeManager(() -> now[0])));
        manager.syncFarmState();
        // Only tile 0 is added here. The cart test adds tile 1 itself, and tile 2 is never added.
        assertTrue(manager.getTileManager().addTile(0));
    }

    @After
    public void tearDown() {
        // Clears every registration so the next test builds its own.
        API.Instance().dispose();
        Gdx.app = null;
    }

    @Test
    public void plantedTileGrowsWithTimeAndIsHarvestedIntoTheCart() {
        FarmSaveData save = FarmManager.getSaveData();
        assertFalse("a locked tile takes no seed", FarmManager.plant(2));
        assertTrue(FarmManager.plant(0));
        assertFalse("a planted tile takes no second seed", FarmManager.plant(0));
        assertEquals("nothing grown yet", 0, FarmManager.harvest(0));

        now[0] += 30 * MINUTE;
        // 30 of the 60 cycle minutes give 4 * 30 / 60 = 2 herbs.
        assertEquals("half the cycle grows half the yield", 2, FarmManager.harvest(0));
        now[0] += 30 * MINUTE;
        // The remaining 30 minutes bring the other 2 herbs, for 4 in total.
        assertEquals(2, FarmManager.harvest(0));

        assertEquals(4, save.getHarvestedHerbs().size);
        assertEquals(4, save.getHarvestAmount());
        assertFalse("a fully harvested tile is empty again", save.getTileSaveData().get(0).isHasSeed());
        // The herbs stay in the cart until claimCart runs, so the inventory is still empty.
        assertEquals(0, save.getInventory().size);
    }

    @Test
    public void farmClosesAtNightAndRewindReopensIt() {
        now[0] += 9 * 60 * MINUTE + 30 * MINUTE; // 21:30, half an hour before the farm closes
        assertTrue(FarmManager.plant(0));

        now[0] += 2 * 60 * MINUTE; // 23:30
        assertTrue(FarmManager.isNightTime());
        assertEquals("no harvest at night", 0, FarmManager.harvest(0));

        // After rewinding by 2 from 23:30 it is day again. The harvest then counts only the half
        // hour from 21:30 to the close, which gives 4 * 30 / 60 = 2 herbs.
        assertTrue(manager.tryRewind(2));
        assertFalse(FarmManager.isNightTime());
        assertEquals("only the open half hour grew", 2, FarmManager.harvest(0));
    }

    @Test
    public void cartIsClaimedOnlyFromItsMinimumAndLimitsTheHarvest() {
        FarmSaveData save = FarmManager.getSaveData();
        assertTrue(manager.getTileManager().addTile(1));
        FarmManager.plant(0);
        FarmManager.plant(1);

        now[0] += 30 * MINUTE;
        FarmManager.harvest(0);
        assertFalse("2 herbs are below the minimum of 3", FarmManager.claimCart());

        now[0] += 30 * MINUTE;
        FarmManager.harvest(0);
        // Tile 0 has given 2 + 2 = 4 herbs, so the cart of 6 takes only 2 of tile 1's 4, and the
        // next call finds the cart full and takes 0.
        assertEquals("the cart of 6 has room for 2 of the 4 grown", 2, FarmManager.harvest(1));
        assertEquals(0, FarmManager.harvest(1));

        // Claiming moves all 6 herbs into the inventory and empties the cart.
        assertTrue(FarmManager.claimCart());
        assertEquals(0, save.getHarvestedHerbs().size);
        assertEquals(6, save.getCartClaimedAmount());
        // Inventory entries are summed by quantity, since the claimed herbs may be split over
        // several entries.
        int owned = 0;
        for (int i = 0; i < save.getInventory().size; i++) {
            owned += save.getInventory().get(i).getQuantity();
        }
        assertEquals(6, owned);
        assertEquals("the rest of tile 1 can go into the emptied cart", 2, FarmManager.harvest(1));
    }
}
