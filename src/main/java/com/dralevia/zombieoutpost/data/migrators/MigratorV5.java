/*
 * Moves the chest count stored under the lower-cased COMMON rarity name to the basic chest id.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;

import java.util.Locale;

public class MigratorV5 extends ADataMigrator {
    @Override
    public void execute(APlayerData playerData, String jsonText) {
        // move the "common" chest count to "basic"
        ObjectIntMap<String> chestMap = ((PlayerData)playerData).getChests();

        String key = PeacefulRarity.COMMON.name().toLowerCase(Locale.ENGLISH);

        // The old key is removed in every case. A missing or zero count leaves basic untouched,
        // while a nonzero count replaces any existing basic value instead of adding to it.
        int value = chestMap.get(key,0);
        chestMap.remove(key, 0);
        if(value != 0) {
            chestMap.put("basic", value);
        }
    }
}
