// Stand-in for androidx.sqlite.db.SupportSQLiteProgram (AndroidX SQLite, served only as an AAR).
package androidx.sqlite.db;

/**
 * Unlike the library's interface, this one has no bindDouble, bindBlob or clearBindings, and it is
 * not Closeable.
 */
public interface SupportSQLiteProgram {
	void bindNull(int index);

	void bindLong(int index, long value);

	void bindString(int index, String value);
}
