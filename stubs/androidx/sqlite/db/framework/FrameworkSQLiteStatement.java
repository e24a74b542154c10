// Stand-in for androidx.sqlite.db.framework.FrameworkSQLiteStatement (AndroidX SQLite framework,
// served only as an AAR): a compiled android.database.sqlite statement.
package androidx.sqlite.db.framework;

import android.database.sqlite.SQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

public class FrameworkSQLiteStatement extends FrameworkSQLiteProgram implements SupportSQLiteStatement {
	private final SQLiteStatement delegate;

	public FrameworkSQLiteStatement(SQLiteStatement delegate) {
		super(delegate);
		this.delegate = delegate;
	}

	@Override
	public int executeUpdateDelete() {
		return delegate.executeUpdateDelete();
	}

	@Override
	public long executeInsert() {
		return delegate.executeInsert();
	}
}
