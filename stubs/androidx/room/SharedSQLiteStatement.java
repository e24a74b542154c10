// Stand-in for androidx.room.SharedSQLiteStatement (AndroidX Room runtime, served only as an AAR):
// a compiled statement that one caller at a time reuses; a second caller meanwhile gets its own.
package androidx.room;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedSQLiteStatement {
	private final AtomicBoolean lock = new AtomicBoolean(false);
	private final RoomDatabase database;
	private volatile SupportSQLiteStatement stmt;

	public SharedSQLiteStatement(RoomDatabase database) {
		this.database = database;
	}

	/** The SQL of the statement. */
	protected abstract String createQuery();

	public SupportSQLiteStatement acquire() {
		database.assertNotMainThread();
		if (lock.compareAndSet(false, true)) {
			if (stmt == null) {
				stmt = database.compileStatement(createQuery());
			}
			return stmt;
		}
		return database.compileStatement(createQuery());
	}

	public void release(SupportSQLiteStatement statement) {
		if (statement == stmt) {
			lock.set(false);
		}
	}
}
