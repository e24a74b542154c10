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
import com.dralevia.engine.platform.IFirebase;
import com.dralevia.engine.platform.IPlatformGeneral;
import com.dralevia.engine.platform.PlatformUtils;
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

    private static long now = 1000L * HOUR;

    /** Keeps the save in memory. */
    public static class MemorySaveData extends SaveData {
        @Override
        public void save() {
        }
    }

    /** Platform layer whose services answer with empty values, its clock reading {@link #now}. */
    private static final class TestPlatformUtils extends PlatformUtils<Object> {
        private final IFirebase firebase = empty(IFirebase.class);
        private final IPlatformGeneral misc = empty(IPlatformGeneral.class);

        @SuppressWarnings("unchecked")
        private static <S> S empty(Class<S> type) {
            return (S) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
                Class<?> r = method.getReturnType();
                if ("currentTimeMillis".equals(method.getName())) return now;
                if (r == boolean.class) return false;
                if (r == int.class) return 0;
                if (r == long.class) return 0L;
                if (r == float.class) return 0f;
                if (r == double.class) return 0d;
                return null;
            });
        }

        @Override
        protected void createInstances() {
        }

        @Override
        public IFirebase Firebase() {
            return firebase;
        }

        @Override
        public IPlatformGeneral Misc() {
            return misc;
        }

        @Override
        public void dispose() {
        }
    }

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
        api.register(PlatformUtils.class, new TestPlatformUtils());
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
        assertEquals(7200, afkManager.getSecondsPassedOffline());

        AbstractBooster doubleOfflineTime = new AbstractBooster() {
            @Override
            public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
                reporter.boost(GameParams.MAX_OFFLINE_TIME_MUL.get(), 2f);
            }
        };
        boosterManager.activateBoost(doubleOfflineTime, () -> "test_owner");
        boosterManager.reSimulate();
        assertEquals("3 hours fit under the doubled cap", 3 * 3600, afkManager.getSecondsPassedOffline());

        saveData.get().getMainGameLevelData().lastLevelActivity = now - 5 * HOUR;
        assertEquals(4 * 3600, afkManager.getSecondsPassedOffline());
    }
}
