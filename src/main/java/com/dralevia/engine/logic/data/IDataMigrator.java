/*
 * Empty marker interface shared by every data migrator, including asynchronous ones.
 */
package com.dralevia.engine.logic.data;

public interface IDataMigrator {
}
