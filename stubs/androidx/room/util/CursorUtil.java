// Stand-in for androidx.room.util.CursorUtil (AndroidX Room runtime, served only as an AAR).
package androidx.room.util;

import android.database.Cursor;

import java.util.Arrays;

public class CursorUtil {

	/** The index of a column, also when SQLite reports its name in backticks. */
	public static int getColumnIndexOrThrow(Cursor c, String name) {
		int index = c.getColumnIndex(name);
		if (index >= 0) {
			return index;
		}
		index = c.getColumnIndex("`" + name + "`");
		if (index >= 0) {
			return index;
		}
		throw new IllegalArgumentException("column '" + name + "' does not exist. Available columns: "
			+ Arrays.toString(c.getColumnNames()));
	}
}
