/*
 * Clamps every negative chest count in the player's chest map to zero, and leaves non-negative
 * counts unchanged.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.PlayerData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigratorV25 extends ADataMigrator {
	
	private static final Logger log = LoggerFactory.getLogger(MigratorV25.class);

	@Override
	public void execute (APlayerData playerData, String localTimestamp) {
        // Data of any other type is logged and skipped without changes.
        if (!(playerData instanceof PlayerData)) {
            log.warn("MigratorV25 skipped: unexpected player data type {}", playerData);
            return;
        }

        PlayerData typedPlayerData = (PlayerData)playerData;
        ObjectIntMap<String> chestsMap = typedPlayerData.getChests();
        if (chestsMap == null) {
            log.warn("MigratorV25 skipped: missing chest data");
            return;
        }

        // Put on a key that is already present only replaces its count. For example, a chest
        // stored at -2 becomes 0.
        for (ObjectIntMap.Entry<String> entry : chestsMap) {
            if (entry.value < 0) {
                chestsMap.put(entry.key, 0);
            }
        }
	}
}
