/*
 * Reads and writes per-user traffic rows in the `traffic` table through the Room database passed
 * to the constructor. The constructor builds one insertion adapter and one update statement, and
 * addUser and incrementTraffic reuse them on every call. Each read builds a pooled RoomSQLiteQuery
 * and releases it after its cursor is closed. Both writes run inside a transaction, so one that
 * fails leaves the table unchanged. obsByUsername returns LiveData that rereads its row whenever
 * Room reports a change to `traffic`, including a change made by addUser or incrementTraffic.
 */
package cc.lanrolix.client.data.source.local;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ComputableLiveData;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import android.database.Cursor;
import androidx.annotation.NonNull;

import cc.lanrolix.client.data.source.TrafficEntity;

import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public class TrafficDao_Impl implements TrafficDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<TrafficEntity> __insertionAdapterOfTrafficEntity;
    private final SharedSQLiteStatement __preparedStmtOfIncrementTraffic;

    public TrafficDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTrafficEntity = new EntityInsertionAdapter<TrafficEntity>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a row that breaks a key or uniqueness constraint instead of
                // raising an error. nullif turns an id of 0 into NULL, so an entity whose id was
                // never set is inserted without an explicit id; any other id is written as given.
                return "INSERT OR IGNORE INTO `traffic`(`_id`,`username`,`flag`,`total_up`,`total_down`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, TrafficEntity value) {
                // Bind positions start at 1 and follow the column list in the query above, so
                // adding a column means changing both the list and these positions.
                statement.bindLong(1, value.getId());
                // Username and flag may be null and are then bound as SQL NULL; the two totals are
                // bound as longs.
                if (value.getUsername() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUsername());
                }
                if (value.getFlag() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getFlag());
                }
                statement.bindLong(4, value.getTotalUp());
                statement.bindLong(5, value.getTotalDown());
            }
        };
        this.__preparedStmtOfIncrementTraffic = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The statement adds to the stored totals instead of overwriting them, so each
                // call passes a delta. Example: a row holding 100 up and 50 down, given up 10 and
                // down 5, ends at 110 and 55.
                final String _query = "UPDATE traffic SET total_up = total_up + ?, total_down = total_down + ? WHERE username = ?";
                return _query;
            }
        };
    }

    @Override
    public long addUser(TrafficEntity traffic) {
        this.__db.beginTransaction();
        try {
            // Returns the new row id, or -1 when OR IGNORE skipped the row. If an exception
            // occurs, setTransactionSuccessful never runs, and endTransaction then rolls the
            // insert back.
            long _result = this.__insertionAdapterOfTrafficEntity.insertAndReturnId(traffic);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int incrementTraffic(String username, long up, long down) {
        // The shared statement is acquired before the transaction and is released in finally after
        // the transaction ends, which returns it for reuse by the next call.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfIncrementTraffic.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.bindLong(1, up);
            _stmt.bindLong(2, down);
            if (username == null) {
                _stmt.bindNull(3);
            } else {
                _stmt.bindString(3, username);
            }
            // Returns the number of rows changed. This is 0 when no row has the username; it is
            // above 1 only if several rows share it. A null username binds NULL, and `username =
            // NULL` matches no row, so the result is then 0.
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfIncrementTraffic.release(_stmt);
        }
    }

    @Override
    public TrafficEntity getTrafficByUsername(String username) {
        final String _sql = "SELECT * FROM traffic WHERE username = ?";
        // The query object comes from a pool sized for one argument and is returned to it in the
        // finally block; it must not be used after release.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (username == null) {
            // marks the argument as bound to NULL
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, username);
        }
        final Cursor _cursor = this.__db.query(_statement);
        try {
            // Columns are looked up by name, so the column order of SELECT * doesn't matter; a
            // missing column throws IllegalArgumentException.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
            final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow("flag");
            final int _cursorIndexOfTotalUp = _cursor.getColumnIndexOrThrow("total_up");
            final int _cursorIndexOfTotalDown = _cursor.getColumnIndexOrThrow("total_down");
            final TrafficEntity _result;
            // Only the first matching row is read; with no match the method returns null.
            if (_cursor.moveToFirst()) {
                _result = new TrafficEntity();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpUsername;
                _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                _result.setUsername(_tmpUsername);
                final String _tmpFlag;
                _tmpFlag = _cursor.getString(_cursorIndexOfFlag);
                _result.setFlag(_tmpFlag);
                final long _tmpTotalUp;
                _tmpTotalUp = _cursor.getLong(_cursorIndexOfTotalUp);
                _result.setTotalUp(_tmpTotalUp);
                final long _tmpTotalDown;
                _tmpTotalDown = _cursor.getLong(_cursorIndexOfTotalDown);
                _result.setTotalDown(_tmpTotalDown);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public TrafficEntity statTrafficByDevice() {
        // An aggregate without GROUP BY yields exactly one row, even on an empty table, where both
        // sums are NULL. Constant columns fill _id, flag and username so the row maps onto
        // TrafficEntity, and the totals cover every username.
        final String _sql = "SELECT 0 as _id, NULL as flag, NULL as username, SUM(total_up) as total_up, SUM(total_down) as total_down FROM traffic";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow("flag");
            final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
            final int _cursorIndexOfTotalUp = _cursor.getColumnIndexOrThrow("total_up");
            final int _cursorIndexOfTotalDown = _cursor.getColumnIndexOrThrow("total_down");
            final TrafficEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new TrafficEntity();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpFlag;
                _tmpFlag = _cursor.getString(_cursorIndexOfFlag);
                _result.setFlag(_tmpFlag);
                final String _tmpUsername;
                _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                _result.setUsername(_tmpUsername);
                final long _tmpTotalUp;
                _tmpTotalUp = _cursor.getLong(_cursorIndexOfTotalUp);
                _result.setTotalUp(_tmpTotalUp);
                final long _tmpTotalDown;
                _tmpTotalDown = _cursor.getLong(_cursorIndexOfTotalDown);
                _result.setTotalDown(_tmpTotalDown);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int hasUser(String username) {
        // Returns how many rows carry this username, not a boolean: 0 for none, and also 0 for a
        // null username, since `= NULL` matches nothing.
        final String _sql = "SELECT COUNT(*) FROM traffic WHERE username = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (username == null) {
            // marks the argument as bound to NULL
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, username);
        }
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _result;
            // COUNT(*) always yields one row, so the 0 fallback covers only a cursor that cannot
            // move.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<TrafficEntity> obsByUsername(String username) {
        // GROUP BY username gives at most one row, summing the totals of all rows that share the
        // username; with no match there is no row and the LiveData holds null.
        final String _sql = "SELECT 0 as _id, NULL as flag, username, SUM(total_up) as total_up, SUM(total_down) as total_down FROM traffic WHERE username = ? GROUP BY username";
        // This query is bound once here and reused by every recompute, so it is released in
        // finalize rather than after each read.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (username == null) {
            // marks the argument as bound to NULL
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, username);
        }
        return new ComputableLiveData<TrafficEntity>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected TrafficEntity compute() {
                // The observer is created and registered on the first compute, which runs once the
                // LiveData becomes active, not when obsByUsername is called.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("traffic") {
                        @Override
                        public void onInvalidated(@NonNull
                                Set<String> tables) {
                            // Any write to `traffic`, including addUser and incrementTraffic,
                            // marks the value stale, so compute runs again and posts a fresh one.
                            invalidate();
                        }
                    };
                    // The weak registration means the tracker does not keep this LiveData alive.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
                    final int _cursorIndexOfFlag = _cursor.getColumnIndexOrThrow("flag");
                    final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
                    final int _cursorIndexOfTotalUp = _cursor.getColumnIndexOrThrow("total_up");
                    final int _cursorIndexOfTotalDown = _cursor.getColumnIndexOrThrow("total_down");
                    final TrafficEntity _result;
                    if (_cursor.moveToFirst()) {
                        _result = new TrafficEntity();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final String _tmpFlag;
                        _tmpFlag = _cursor.getString(_cursorIndexOfFlag);
                        _result.setFlag(_tmpFlag);
                        final String _tmpUsername;
                        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                        _result.setUsername(_tmpUsername);
                        final long _tmpTotalUp;
                        _tmpTotalUp = _cursor.getLong(_cursorIndexOfTotalUp);
                        _result.setTotalUp(_tmpTotalUp);
                        final long _tmpTotalDown;
                        _tmpTotalDown = _cursor.getLong(_cursorIndexOfTotalDown);
                        _result.setTotalDown(_tmpTotalDown);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query once this object is garbage collected, because compute
                // reuses it until then.
                _statement.release();
            }
        }.getLiveData();
    }
}
