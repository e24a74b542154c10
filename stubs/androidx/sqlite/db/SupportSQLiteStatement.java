// Stand-in for androidx.sqlite.db.SupportSQLiteStatement (AndroidX SQLite, served only as an AAR).
package androidx.sqlite.db;

/**
 * The library's execute, simpleQueryForLong and simpleQueryForString are absent here.
 */
public interface SupportSQLiteStatement extends SupportSQLiteProgram {
	/** Runs an UPDATE or DELETE and returns the number of rows it changed. */
	int executeUpdateDelete();

	/** Runs an INSERT and returns the new row id, or -1. */
	long executeInsert();
}
