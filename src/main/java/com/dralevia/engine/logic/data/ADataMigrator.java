package com.dralevia.engine.logic.data;

/**
 * Subclasses implement execute to migrate the given player data.
 */
public abstract class ADataMigrator implements IDataMigrator {
	/**
	 * Execute migration process for the given player data
	 */
	public abstract void execute(APlayerData playerData, String versionName);
}
