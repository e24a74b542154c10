// Stand-in for androidx.sqlite.db.framework.FrameworkSQLiteProgram (AndroidX SQLite framework,
// served only as an AAR): binds arguments onto an android.database.sqlite program.
package androidx.sqlite.db.framework;

import android.database.sqlite.SQLiteProgram;

import androidx.sqlite.db.SupportSQLiteProgram;

public class FrameworkSQLiteProgram implements SupportSQLiteProgram {
	private final SQLiteProgram delegate;

	public FrameworkSQLiteProgram(SQLiteProgram delegate) {
		this.delegate = delegate;
	}

	@Override
	public void bindNull(int index) {
		delegate.bindNull(index);
	}

	@Override
	public void bindLong(int index, long value) {
		delegate.bindLong(index, value);
	}

	@Override
	public void bindString(int index, String value) {
		delegate.bindString(index, value);
	}
}
