// Stand-in for androidx.sqlite.db.SupportSQLiteQuery (AndroidX SQLite, served only as an AAR).
package androidx.sqlite.db;

public interface SupportSQLiteQuery {
	String getSql();

	void bindTo(SupportSQLiteProgram statement);

	int getArgCount();
}
