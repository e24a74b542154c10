/*
 * Makes no changes: execute is empty, so migrating through this version leaves the data unchanged.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;

public class MigratorV3 extends ADataMigrator{
    @Override
    public void execute(APlayerData playerData, String localTimestamp) {
    }
}
