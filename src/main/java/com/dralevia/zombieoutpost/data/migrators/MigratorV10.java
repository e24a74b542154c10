/*
 * A migration step whose execute body is empty, so this version leaves the save data as it was.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;

public class MigratorV10 extends ADataMigrator {
    @Override
    public void execute(APlayerData data, String saveJson) {

    }
}
