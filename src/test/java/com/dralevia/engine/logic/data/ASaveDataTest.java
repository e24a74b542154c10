/*
 * Drives SaveData's periodic save with a controlled clock and a counting write. setUp registers an
 * EventModule, a TestPlatformUtils whose now field the test advances, and an anonymous SaveData
 * whose saveRoutine only counts writes and whose gameTick does nothing. The test then calls
 * onGameTickEvent by hand with chosen deltas and moves now between calls. tearDown disposes the
 * API and clears Gdx.app, because both are static and would carry into the next test.
 */
package com.dralevia.engine.logic.data;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.TestPlatformUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The periodic save: a save asked for is written by the tick once the save interval allows.
 */
public class ASaveDataTest {

    private TestPlatformUtils platform;
    private SaveData saveData;
    /**
     * Incremented by the anonymous saveRoutine, so it counts every write the save logic makes.
     */
    private int writes;

    @Before
    public void setUp() {
        EngineGlobal.init(false, "test.save", "0", false);
        EngineGlobal.setAuthEnabled(false);
        // Every Application call on this proxy returns null; a method with a primitive return type
        // would fail on unboxing, so only void or object-returning calls can be used.
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Application.class}, (proxy, method, args) -> null);
        API api = API.Instance();
        api.register(EventModule.class, new EventModule());
        platform = new TestPlatformUtils();
        platform.now = 1_000_000_000L;
        api.register(PlatformUtils.class, platform);
        // The registered instance is also kept in saveData for direct calls from the test.
        saveData = api.register(ASaveData.class, new SaveData() {
            @Override
            protected void saveRoutine(PlayerData playerData) {
                writes++;
            }

            @Override
            public boolean pauseChecksFlowComplete() {
                return true;
            }

            // Overridden to do nothing, so game-specific tick work stays out of the test.
            @Override
            protected void gameTick(GameTickEvent event) {
            }
        });
        // Fresh player data from initEmpty is set before any save is asked for.
        PlayerData playerData = new PlayerData();
        playerData.initEmpty();
        saveData.set(playerData);
    }

    @After
    public void tearDown() {
        API.Instance().dispose();
        Gdx.app = null;
    }

    @Test
    public void aSaveAskedForWithinTheIntervalIsWrittenOnceItHasPassed() {
        // forceSave and then save at the same instant: the second request falls within the
        // interval and is left pending.
        saveData.forceSave();
        saveData.save();
        // The clock moves 10,000 ms, then 30,000 ms more (40,000 ms in all), with tick deltas of 6
        // and 10 passed alongside.
        platform.now += 10_000L;
        saveData.onGameTickEvent(tick(6f));
        platform.now += 30_000L;
        saveData.onGameTickEvent(tick(10f));
        // Two writes in total: the forced one, plus the pending one written once across the two
        // ticks rather than on each.
        assertEquals(2, writes);
    }

    /**
     * Builds the GameTickEvent with new rather than through an EventModule, setting only delta.
     */
    private static GameTickEvent tick(float delta) {
        GameTickEvent event = new GameTickEvent();
        event.delta = delta;
        return event;
    }
}
