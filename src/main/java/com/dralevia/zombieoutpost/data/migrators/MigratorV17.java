/*
 * A migration step that calls migrateFeatures, whose body is empty, so the save is left as loaded.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;

public class MigratorV17 extends ADataMigrator {
    @Override
    public void execute(APlayerData data, String saveJson) {
        migrateFeatures();
    }

    private void migrateFeatures() {

    }
}
