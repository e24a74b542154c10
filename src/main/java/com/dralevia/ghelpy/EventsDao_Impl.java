/*
 * Stores and reads EventEntity rows, using four reusable statements for writes and pooled queries
 * for reads. Every write goes through write, which binds the arguments in order, runs the
 * statement inside a transaction and hands the statement back. Every read goes through read, which
 * maps each cursor row to a new EventEntity. Both refuse to run inside a suspending transaction.
 * Both pair their acquire with a release in a finally block, so the statement or query is returned
 * even when SQLite throws.
 */
package com.dralevia.ghelpy;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The implementation of EventsDao that Room builds from its queries. Each write runs in its own
 * transaction.
 */
public final class EventsDao_Impl implements EventsDao {
    private final RoomDatabase __db;

    /**
     * Each SharedSQLiteStatement compiles its SQL once and lends it out through acquire; the
     * borrower gives it back through release so it can be reused.
     */
    private final SharedSQLiteStatement __preparedStmtOfInsertDbRow;

    private final SharedSQLiteStatement __preparedStmtOfUpdateDbRowById;

    private final SharedSQLiteStatement __preparedStmtOfDeleteDbRowById;

    private final SharedSQLiteStatement __preparedStmtOfEmptyDB;

    public EventsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__preparedStmtOfInsertDbRow = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "INSERT INTO EventEntity (eventString) VALUES (?)";
            }
        };
        this.__preparedStmtOfUpdateDbRowById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE EventEntity SET eventString = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteDbRowById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM EventEntity WHERE id = ?";
            }
        };
        this.__preparedStmtOfEmptyDB = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM EventEntity";
            }
        };
    }

    /**
     * Maps a null value to SQL NULL and any other value to text; index is 1-based, as in SQLite.
     */
    private static void bind(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * args fill the placeholders in order, with args[0] going to the first ?. For
     * updateDbRowById("7", "x") the UPDATE gets 1 = "x" and 2 = "7", matching eventString = ?
     * before id = ?. insert chooses executeInsert over executeUpdateDelete.
     */
    private void write(SharedSQLiteStatement statement, boolean insert, String... args) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = statement.acquire();
        for (int i = 0; i < args.length; i++) {
            bind(_stmt, i + 1, args[i]);
        }
        // Binding happens before the transaction opens. If execution throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the write back.
        __db.beginTransaction();
        try {
            if (insert) {
                _stmt.executeInsert();
            } else {
                _stmt.executeUpdateDelete();
            }
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released only after the transaction ends, so the next acquire can reuse the compiled
            // statement.
            statement.release(_stmt);
        }
    }

    @Override
    public void insertDbRow(final String eventString) {
        write(__preparedStmtOfInsertDbRow, true, eventString);
    }

    @Override
    public void updateDbRowById(final String id, final String eventString) {
        write(__preparedStmtOfUpdateDbRowById, false, eventString, id);
    }

    @Override
    public void deleteDbRowById(final String id) {
        write(__preparedStmtOfDeleteDbRowById, false, id);
    }

    @Override
    public void emptyDB() {
        // No arguments are bound, because this DELETE has no WHERE clause and removes every row.
        write(__preparedStmtOfEmptyDB, false);
    }

    @Override
    public EventEntity[] readAllRows() {
        return read(RoomSQLiteQuery.acquire("SELECT * FROM EventEntity", 0));
    }

    @Override
    public EventEntity[] readFirstNRows(final int limit) {
        // SQLite treats a negative limit as no bound, so such a value returns every row, as
        // readAllRows does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM EventEntity LIMIT ?", 1);
        _statement.bindLong(1, limit);
        return read(_statement);
    }

    /**
     * Null when no row has the id.
     */
    @Override
    public EventEntity findDbRowById(final String id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM EventEntity WHERE id = ?", 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        EventEntity[] rows = read(_statement);
        // Only the first mapped row is returned; id is the primary key, so at most one row can
        // match.
        return rows.length == 0 ? null : rows[0];
    }

    private EventEntity[] read(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEventString = CursorUtil.getColumnIndexOrThrow(_cursor, "eventString");
            // The array is sized from getCount up front, so each row fills the next slot and none
            // is left null.
            final EventEntity[] _result = new EventEntity[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final EventEntity _item = new EventEntity();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.eventString = _cursor.isNull(_cursorIndexOfEventString) ? null : _cursor.getString(_cursorIndexOfEventString);
                _result[_index++] = _item;
            }
            return _result;
        } finally {
            _cursor.close();
            // The query goes back to RoomSQLiteQuery's pool here, so the caller must not use it
            // after read returns.
            _statement.release();
        }
    }
}
