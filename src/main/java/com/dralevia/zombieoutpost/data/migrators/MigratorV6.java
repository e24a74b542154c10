/*
 * Unlocks four fixed characters in the missions save data and resets the equipped mission
 * character to mason unless it is one of them.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;

import java.util.Iterator;

public class MigratorV6 extends ADataMigrator {

    @Override
    public void execute(APlayerData playerData, String jsonText) {
        // unlock these characters for everyone
        MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();

        Array<String> characterToUnlock = new Array<>();

        characterToUnlock.add("mason");
        characterToUnlock.add("glen");
        characterToUnlock.add("ayita");
        characterToUnlock.add("cassidy");

        Iterator<String> iterator = characterToUnlock.iterator();
        while (iterator.hasNext()) {
            String character = iterator.next();
            missionsData.getUnlockedCharacters().add(character);
        }

        // check if we have equipped character
        if (!characterToUnlock.contains(missionsData.getMissionGlobalPlayerData().getCharacter(), false)) {
            missionsData.getMissionGlobalPlayerData().setCharacter("mason");
        }

    }
}
