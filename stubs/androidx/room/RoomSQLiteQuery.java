// Stand-in for androidx.room.RoomSQLiteQuery (AndroidX Room runtime, served only as an AAR): a
// query with its arguments, kept in a small pool between uses as Room does.
package androidx.room;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Iterator;
import java.util.TreeMap;

public class RoomSQLiteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
	static final int POOL_LIMIT = 15;
	static final TreeMap<Integer, RoomSQLiteQuery> queryPool = new TreeMap<>();

	private static final int NULL = 1;
	private static final int LONG = 2;
	private static final int STRING = 3;

	private final int capacity;
	/**
	 * Only null, long and string arguments are kept, while Room's query also binds doubles and
	 * blobs.
	 */
	private final int[] bindingTypes;
	private final long[] longBindings;
	private final String[] stringBindings;
	private volatile String query;
	private int argCount;

	private RoomSQLiteQuery(int capacity) {
		this.capacity = capacity;
		int limit = capacity + 1;
		bindingTypes = new int[limit];
		longBindings = new long[limit];
		stringBindings = new String[limit];
	}

	/** A query for {@code argumentCount} arguments, taken from the pool when one is free. */
	public static RoomSQLiteQuery acquire(String query, int argumentCount) {
		synchronized (queryPool) {
			java.util.Map.Entry<Integer, RoomSQLiteQuery> entry = queryPool.ceilingEntry(argumentCount);
			if (entry != null) {
				queryPool.remove(entry.getKey());
				RoomSQLiteQuery sqliteQuery = entry.getValue();
				sqliteQuery.init(query, argumentCount);
				return sqliteQuery;
			}
		}
		RoomSQLiteQuery sqLiteQuery = new RoomSQLiteQuery(argumentCount);
		sqLiteQuery.init(query, argumentCount);
		return sqLiteQuery;
	}

	void init(String query, int argCount) {
		this.query = query;
		this.argCount = argCount;
	}

	/** Returns the query to the pool; it must not be used afterwards. */
	public void release() {
		synchronized (queryPool) {
			queryPool.put(capacity, this);
			if (queryPool.size() > POOL_LIMIT) {
				int toBeRemoved = queryPool.size() - 10;
				Iterator<Integer> iterator = queryPool.descendingKeySet().iterator();
				while (toBeRemoved-- > 0) {
					iterator.next();
					iterator.remove();
				}
			}
		}
	}

	@Override
	public String getSql() {
		return query;
	}

	@Override
	public int getArgCount() {
		return argCount;
	}

	@Override
	public void bindTo(SupportSQLiteProgram program) {
		for (int index = 1; index <= argCount; index++) {
			switch (bindingTypes[index]) {
				case LONG:
					program.bindLong(index, longBindings[index]);
					break;
				case STRING:
					program.bindString(index, stringBindings[index]);
					break;
				default:
					program.bindNull(index);
					break;
			}
		}
	}

	@Override
	public void bindNull(int index) {
		bindingTypes[index] = NULL;
	}

	@Override
	public void bindLong(int index, long value) {
		bindingTypes[index] = LONG;
		longBindings[index] = value;
	}

	@Override
	public void bindString(int index, String value) {
		bindingTypes[index] = STRING;
		stringBindings[index] = value;
	}

}
