/*
 * Migrator that updates player data asynchronously and runs the callback when done.
 */
package com.dralevia.engine.logic.data;

public interface IAsyncMigrator extends IDataMigrator {
    void migrate(APlayerData playerData, String version, Runnable callback);
}
