// Stand-in for androidx.room.util.DBUtil (AndroidX Room runtime, served only as an AAR): runs a
// query of a Room database.
package androidx.room.util;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

public class DBUtil {

	/**
	 * Runs the query. Room copies the cursor only to work round old cursor-window limits
	 * ({@code maybeCopy}); the framework cursor returned here reads its rows in full windows.
	 */
	public static Cursor query(RoomDatabase db, SupportSQLiteQuery sqLiteQuery, boolean maybeCopy, CancellationSignal signal) {
		return db.query(sqLiteQuery, signal);
	}
}
