// Stand-in for androidx.room.RoomDatabase (AndroidX Room runtime, served only as an AAR). It keeps
// the database in an android.database.sqlite file. No annotation processor runs here, so each
// database has a hand-written implementation <Database>_Impl, as Room would generate: a public
// no-argument constructor, getSchemaVersion() (the @Database version), createAllTables() and
// dropAllTables() with the tables of its @Entity classes, and its DAO getters returning the
// <Dao>_Impl classes.
package androidx.room;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.CancellationSignal;
import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.sqlite.db.framework.FrameworkSQLiteProgram;
import androidx.sqlite.db.framework.FrameworkSQLiteStatement;

public abstract class RoomDatabase {

	private SQLiteOpenHelper openHelper;

	/** The version of the schema this implementation creates (the @Database version). */
	protected abstract int getSchemaVersion();

	/** Creates every table of the schema in a new or wiped database. */
	protected abstract void createAllTables(SQLiteDatabase db);

	/** Drops every table of the schema; used by a destructive migration. */
	protected abstract void dropAllTables(SQLiteDatabase db);

	void init(Context context, String name, boolean destructiveMigration) {
		this.openHelper = new SQLiteOpenHelper(context, name, null, getSchemaVersion()) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Only the schema's tables are created here; Room also writes a room_master_table
				// with an identity hash and checks it on every open, which this stub never does.
				createAllTables(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				migrate(db, oldVersion, newVersion);
			}

			@Override
			public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				migrate(db, oldVersion, newVersion);
			}

			private void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
				// With no destructive fallback, any version change throws, because this stub has
				// no addMigrations and keeps no Migration objects; Room would run a registered
				// migration path first.
				if (!destructiveMigration) {
					throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion
						+ " was required but not found. Please provide the necessary Migration path via "
						+ "RoomDatabase.Builder.addMigration(Migration ...) or allow for destructive migrations "
						+ "via one of the RoomDatabase.Builder.fallbackToDestructiveMigration* methods.");
				}
				dropAllTables(db);
				createAllTables(db);
			}
		};
	}

	private SQLiteDatabase getDatabase() {
		return openHelper.getWritableDatabase();
	}

	/** As in Room, a builder without allowMainThreadQueries() refuses to block the main thread. */
	public void assertNotMainThread() {
		Looper mainLooper = Looper.getMainLooper();
		// This builder has no allowMainThreadQueries(), so every call from the main thread is
		// refused.
		if (mainLooper != null && mainLooper.getThread() == Thread.currentThread()) {
			throw new IllegalStateException("Cannot access database on the main thread since"
				+ " it may potentially lock the UI for a long period of time.");
		}
	}

	/**
	 * Room checks here that no coroutine transaction is open on another thread; this runtime has no
	 * suspending transactions, so only a closed database is refused.
	 */
	public void assertNotSuspendingTransaction() {
		if (openHelper == null) {
			throw new IllegalStateException("The database was not built with Room.databaseBuilder().build()");
		}
	}

	public SupportSQLiteStatement compileStatement(String sql) {
		assertNotMainThread();
		return new FrameworkSQLiteStatement(getDatabase().compileStatement(sql));
	}

	public Cursor query(SupportSQLiteQuery query, CancellationSignal signal) {
		assertNotMainThread();
		SQLiteDatabase.CursorFactory factory = (db, masterQuery, editTable, sqLiteQuery) -> {
			query.bindTo(new FrameworkSQLiteProgram(sqLiteQuery));
			return new SQLiteCursor(masterQuery, editTable, sqLiteQuery);
		};
		return getDatabase().rawQueryWithFactory(factory, query.getSql(), null, null, signal);
	}

	public void beginTransaction() {
		assertNotMainThread();
		getDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		getDatabase().endTransaction();
	}

	public static class Builder<T extends RoomDatabase> {
		private final Context context;
		private final Class<T> klass;
		private final String name;
		private boolean destructiveMigration;

		Builder(Context context, Class<T> klass, String name) {
			this.context = context;
			this.klass = klass;
			this.name = name;
		}

		/** A version change without a migration drops and recreates the tables instead of failing. */
		public Builder<T> fallbackToDestructiveMigration() {
			destructiveMigration = true;
			return this;
		}

		public T build() {
			if (context == null) {
				throw new IllegalArgumentException("Cannot provide null context for the database.");
			}
			T db = Room.getGeneratedImplementation(klass, "_Impl");
			db.init(context, name, destructiveMigration);
			return db;
		}
	}
}
