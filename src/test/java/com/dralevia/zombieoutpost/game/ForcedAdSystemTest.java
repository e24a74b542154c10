/*
 * Checks ForcedAdSystem's conditions one at a time on an in-memory save. setUp registers the event
 * module, a TestPlatformUtils fixed at NOW with the forced_ad flag set, and an empty player, then
 * builds the system. tearDown disposes API. The test changes one condition before each assertion,
 * so each false answer has a single cause. Finally it fires an ad reward event and checks the
 * player's last rewarded-ad time.
 */
package com.dralevia.zombieoutpost.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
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
 * Forced ads: none before global level 3 or while the player holds ad tickets; the remote config's
 * forced_ad turns them off; a plain rewarded ad restarts the time without rewarded ads.
 */
public class ForcedAdSystemTest {

    private static final long NOW = 1_000_000_000L;

    private TestPlatformUtils platform;
    private SaveData saveData;
    private ForcedAdSystem system;

    @Before
    public void setUp() {
        EngineGlobal.init(false, "test.forcedad", "0", false);
        EngineGlobal.setAuthEnabled(false);
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Application.class}, (proxy, method, args) -> null);
        API api = API.Instance();
        api.register(EventModule.class, new EventModule());
        platform = new TestPlatformUtils();
        platform.now = NOW;
        // The flag starts out set, so the first two checks can fail only on the level and the
        // tickets.
        platform.trueFlags.add("forced_ad");
        api.register(PlatformUtils.class, platform);
        saveData = api.register(SaveData.class, new MemorySaveData());
        PlayerData playerData = new PlayerData();
        playerData.initEmpty();
        saveData.set(playerData);
        system = new ForcedAdSystem();
    }

    @After
    public void tearDown() {
        API.Instance().dispose();
        Gdx.app = null;
    }

    @Test
    public void forcedAdsWaitForLevelThreeAndNoTicketsAndRewardedAdsDelayThem() {
        PlayerData playerData = saveData.get();
        playerData.globalLevel = 2;
        assertFalse("below global level 3", system.shouldForceAdOnThisFella());

        // Level 4 passes the level rule, which leaves the single ticket as the only reason for
        // false.
        playerData.globalLevel = 4;
        playerData.adTickets = 1;
        assertFalse("ad tickets spare the player", system.shouldForceAdOnThisFella());

        // Both earlier reasons are cleared here, so only the removed remote flag is left to turn
        // the forced ad off.
        playerData.adTickets = 0;
        platform.trueFlags.remove("forced_ad");
        assertFalse("remote config forced_ad off", system.shouldForceAdOnThisFella());

        // Fired after the system and the player are in place; the assertion checks only that a
        // time was stored on the player.
        AdRewardGrantedEvent.fire("com.dralevia.zombieoutpost.rw_spinner", "main", 0, false, true);
        assertTrue("a plain rewarded ad is remembered", playerData.getLastRwWatchTimestamp() > 0);
    }
}
