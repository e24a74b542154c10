/*
 * Checks that LFShovelRewardBoostManager, built after the misc configs load, reports a configured
 * payload and that its row widget shows the reward count as bottom-right icon text.
 */
package com.dralevia.zombieoutpost.logic.livefight.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.resources.DownloadedContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The live fight's shovel reward boost reads its payload from the downloaded misc configs: one
 * scalable shovel reward, whose count the boost row shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LFShovelRewardBoostManagerTest {

    @Before
    public void setUp() {
        DownloadedContent.start();
        // Order per test: content started, a SaveData holding a fresh PlayerData registered, then
        // misc configs loaded, all before the manager is built.
        SaveData saveData = API.Instance().register(SaveData.class, new SaveData());
        saveData.set(new PlayerData());
        GameData.get().loadMiscConfigs();
    }

    @After
    public void tearDown() {
        DownloadedContent.stop();
    }

    @Test
    public void configuredShovelRewardShowsItsCount() {
        LFShovelRewardBoostManager manager = new LFShovelRewardBoostManager();
        assertTrue("the config's payload is a scalable shovel reward", manager.isConfigured());
        // The count is shown with an x prefix, so a configured count of 5 reads x5.
        assertEquals("x5", manager.getRowWidgetSupplier().get().getIconBottomRightText().toString());
    }
}
