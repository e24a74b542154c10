/*
 * Checks that when loading a war's stored data fails, ClanWarSaveManager.prepareForWar writes no
 * save over it and does not report itself loaded.
 */
package com.dralevia.zombieoutpost.clanwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.network.StatusDataModel;
import com.dralevia.engine.userdata.UserDataClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The clan war's save: the war's tickets, milestones and pending spend are kept
 * on the server under the war's key.
 */
public class ClanWarSaveManagerTest {

    @After
    public void tearDown() {
        // Runs even when an assertion fails, so the API the test set up is disposed either way.
        API.Instance().dispose();
    }

    @Test
    public void aFailedLoadWritesNoFreshSaveOverTheStoredOne() {
        EngineGlobal.init(false, "test.clanwar", "0", false);
        API.Instance().register(EventModule.class, new EventModule());
        List<String> saved = new ArrayList<>();
        API.Instance().register(UserDataClient.class, new UserDataClient() {
            @Override
            public void getDataByKey(String key, APICallback<DataGetPayloadModel> response) {
                // The callback runs inside the call with no payload and true, so the load has
                // finished before prepareForWar returns and the assertions see its final state.
                response.handle(null, true);
            }

            @Override
            public void saveUserData(String key, String data, boolean merge, APICallback<StatusDataModel> response) {
                // Only the key is recorded and the callback is never called, so any save attempt
                // at all shows up in saved.
                saved.add(key);
            }
        });

        ClanWarSaveManager saveManager = new ClanWarSaveManager();
        saveManager.prepareForWar("war-1");

        assertEquals(0, saved.size());
        assertFalse(saveManager.isLoaded());
    }
}
