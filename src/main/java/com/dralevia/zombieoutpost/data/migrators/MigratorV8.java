/*
 * A migration step whose execute changes nothing.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;

public class MigratorV8 extends ADataMigrator {
    @Override
    public void execute(APlayerData playerData, String jsonText) {
    }
}
