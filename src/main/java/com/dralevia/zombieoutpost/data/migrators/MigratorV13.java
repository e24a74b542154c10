/*
 * Runs four steps, of which only the sound step has a body. That step sets the music and sound
 * volumes on the live PlayerData fetched from API, basing each one on the matching old mute flag.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;

public class MigratorV13 extends ADataMigrator {
    @Override
    public void execute(APlayerData data, String saveJson) {
        migrateUnlockAbleFeatures();
        migrateTransmogrificationStuff();
        migrateSoundStuff();
        migrateShortData();
    }

    private void migrateSoundStuff() {
        PlayerData data = API.<SaveData>get(SaveData.class).get();
        // A muted channel gets 0 and an unmuted one gets 0.7, so any volume stored before this
        // step is overwritten.
        data.currentMusicVolume = data.musicMuted ? 0.f : 0.7f;
        data.currentSoundVolume = data.sfxMuted ? 0.f : 0.7f;
    }

    private void migrateShortData() {

    }

    private void migrateTransmogrificationStuff() {

    }

    private void migrateUnlockAbleFeatures() {

    }
}
