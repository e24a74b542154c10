/*
 * Runs EventsDao's queries against the RoomDatabase. The three write statements are built once as
 * shared statements and acquired and released around each use; each write runs in its own
 * transaction. The two reads bind their arguments into a pooled RoomSQLiteQuery, map the cursor,
 * and close the cursor and release the query in finally.
 */
package com.dralevia.engine.platform.analytics;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventsDao_Impl implements EventsDao {
    private final RoomDatabase __db;

    private final SharedSQLiteStatement __preparedStmtOfEmptyDB;

    private final SharedSQLiteStatement __preparedStmtOfDeleteDbRowById;

    private final SharedSQLiteStatement __preparedStmtOfInsertDbRow;

    public EventsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // A SharedSQLiteStatement compiles its SQL once and hands the same statement back on each
        // acquire, so every call must release it again.
        this.__preparedStmtOfEmptyDB = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM event_log";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteDbRowById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM event_log WHERE _id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfInsertDbRow = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "INSERT INTO event_log VALUES (NULL, ?)";
                return _query;
            }
        };
    }

    @Override
    public void emptyDB() {
        // Fails fast if called from inside a suspending transaction, before any statement is
        // taken.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfEmptyDB.acquire();
        // setTransactionSuccessful is reached only if the statement did not throw; otherwise
        // endTransaction rolls back, and the statement is released either way.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfEmptyDB.release(_stmt);
        }
    }

    @Override
    public void deleteDbRowById(final String n) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDbRowById.acquire();
        int _argIndex = 1;
        // SQLite statement arguments are 1-based, and a null argument must be bound with bindNull
        // rather than bindString.
        if (n == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, n);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteDbRowById.release(_stmt);
        }
    }

    @Override
    public void insertDbRow(final String eventString) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfInsertDbRow.acquire();
        int _argIndex = 1;
        if (eventString == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, eventString);
        }
        __db.beginTransaction();
        try {
            _stmt.executeInsert();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfInsertDbRow.release(_stmt);
        }
    }

    @Override
    public EventEntity[] readFirstNRows(final int n) {
        final String _sql = "SELECT * FROM event_log ORDER BY 1 limit ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The row limit is bound as a long; a limit of 0 yields an empty array.
        _statement.bindLong(_argIndex, n);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfEventString = CursorUtil.getColumnIndexOrThrow(_cursor, "event_string");
            // The array is sized from the cursor's row count, so each moveToNext fills exactly one
            // slot.
            final EventEntity[] _result = new EventEntity[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final EventEntity _item;
                _item = new EventEntity();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                // A NULL event_string column becomes a null field rather than the text "null".
                if (_cursor.isNull(_cursorIndexOfEventString)) {
                    _item.eventString = null;
                } else {
                    _item.eventString = _cursor.getString(_cursorIndexOfEventString);
                }
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen in finally so an exception
            // while mapping rows leaks neither.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long findTotalEventsBuffered() {
        final String _sql = "SELECT COUNT(*) FROM event_log";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            // COUNT(*) always returns one row; the 0 branch covers an empty cursor.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // The entity has only an int and a String, so no type converters are needed.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
