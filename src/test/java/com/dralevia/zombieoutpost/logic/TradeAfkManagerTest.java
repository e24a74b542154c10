/*
 * Checks TradeAfkManager's offline seconds against a fixed clock and the BoosterManager. setUp
 * registers in API the event module, a TestPlatformUtils set to now, an empty in-memory player, a
 * BoosterManager and the manager under test, and tearDown disposes them. Each test sets the last
 * level activity some hours before now, activates boosters and calls reSimulate. It then compares
 * the seconds returned with the cap.
 */
package com.dralevia.zombieoutpost.logic;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.boosters.AbstractBooster;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.TestPlatformUtils;
import com.dralevia.zombieoutpost.data.MemorySaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Offline time of the trade game: the seconds since the last level activity, capped at 2 hours
 * times the offline time booster.
 */
public class TradeAfkManagerTest {

    private static final long HOUR = 3_600_000L;

    /**
     * A fixed moment 1000 hours in milliseconds, large enough that subtracting 5 hours stays
     * positive.
     */
    private static long now = 1000L * HOUR;

    private SaveData saveData;
    private BoosterManager boosterManager;
    private TradeAfkManager afkManager;

    @Before
    public void setUp() {
        EngineGlobal.init(false, "test.afk", "0", false);
        EngineGlobal.setAuthEnabled(false);
        // ASaveData reads its preferences from Gdx.app when it is built; nothing else is used.
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Application.class}, (proxy, method, args) -> null);
        API api = API.Instance();
        api.register(EventModule.class, new EventModule());
        TestPlatformUtils platform = new TestPlatformUtils();
        platform.now = now;
        api.register(PlatformUtils.class, platform);
        saveData = api.register(SaveData.class, new MemorySaveData());
        PlayerData playerData = new PlayerData();
        playerData.initEmpty();
        saveData.set(playerData);
        boosterManager = api.register(BoosterManager.class, new BoosterManager());
        afkManager = api.register(TradeAfkManager.class, new TradeAfkManager());
    }

    @After
    public void tearDown() {
        API.Instance().dispose();
        Gdx.app = null;
    }

    @Test
    public void offlineSecondsAreCappedAtTwoHoursTimesTheBooster() {
        saveData.get().getMainGameLevelData().lastLevelActivity = now - 3 * HOUR;
        // 3 hours offline is above the 2-hour cap, so the result is 2 * 3600 = 7200 seconds.
        assertEquals(7200, afkManager.getSecondsPassedOffline());

        AbstractBooster doubleOfflineTime = new AbstractBooster() {
            @Override
            public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
                // Reports a factor of 2 for the max offline time multiplier, which is meant to
                // double the cap.
                reporter.boost(GameParams.MAX_OFFLINE_TIME_MUL.get(), 2f);
            }
        };
        boosterManager.activateBoost(doubleOfflineTime, () -> "test_owner");
        boosterManager.reSimulate();
        // With the cap at 2 * 2 = 4 hours, all 3 hours count: 10800 seconds.
        assertEquals("3 hours fit under the doubled cap", 3 * 3600, afkManager.getSecondsPassedOffline());

        saveData.get().getMainGameLevelData().lastLevelActivity = now - 5 * HOUR;
        // 5 hours exceed the doubled cap and give 4 * 3600 = 14400 seconds.
        assertEquals(4 * 3600, afkManager.getSecondsPassedOffline());
    }

    @Test
    public void deactivatingAPairAfterAResetKeepsTheBoostActivatedSince() {
        saveData.get().getMainGameLevelData().lastLevelActivity = now - 3 * HOUR;
        IBoosterOwner owner = () -> "test_owner";
        AbstractBooster before = new AbstractBooster() {
            @Override
            public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
            }
        };
        // The two boosters get different ids, and the test checks that removing the one activated
        // before resetAll leaves the one activated after it in effect.
        before.setId(1);
        AbstractBooster doubleOfflineTime = new AbstractBooster() {
            @Override
            public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
                reporter.boost(GameParams.MAX_OFFLINE_TIME_MUL.get(), 2f);
            }
        };
        doubleOfflineTime.setId(2);
        boosterManager.activateBoost(before, owner);
        boosterManager.resetAll(false, false);
        boosterManager.activateBoost(doubleOfflineTime, owner);
        boosterManager.deActivateBoost(before, owner);
        boosterManager.reSimulate();
        // The doubled cap still holds, so all 3 hours, 10800 seconds, count.
        assertEquals(3 * 3600, afkManager.getSecondsPassedOffline());
    }
}
