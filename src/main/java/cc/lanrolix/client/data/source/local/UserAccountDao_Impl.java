/*
 * Stores account rows in the `user_account` table and reads them back, through the Room database
 * passed to the constructor. Each row holds a user id and six numeric amounts. insertAccount and
 * deleteAll each run one write inside a transaction, using an insertion adapter and a delete
 * statement built once in the constructor. getUserAccount reads a row once. getAccount returns
 * LiveData that requeries whenever Room reports a change to `user_account`, so a later
 * insertAccount or deleteAll pushes a new value to its observers.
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

import cc.lanrolix.client.data.source.UserAccount;

import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public class UserAccountDao_Impl implements UserAccountDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<UserAccount> __insertionAdapterOfUserAccount;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public UserAccountDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUserAccount = new EntityInsertionAdapter<UserAccount>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE deletes any existing row that conflicts on a key or unique column and
                // then writes the new one, so the insert overwrites instead of failing. nullif
                // turns a uid of 0 into NULL, so an unset uid is not written as 0.
                return "INSERT OR REPLACE INTO `user_account`(`uid`,`user_id`,`total_sfox`,`total_nu`,`available_sfox`,`available_nu`,`freeze_sfox`,`freeze_nu`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UserAccount value) {
                // Positions follow the column list above: uid, then user_id, then the six amounts
                // in column order.
                statement.bindLong(1, value.getUid());
                if (value.getUserId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUserId());
                }
                // The six amounts are bound as doubles, so they are stored and read back as
                // floating point.
                statement.bindDouble(3, value.getTotalSFox());
                statement.bindDouble(4, value.getTotalNu());
                statement.bindDouble(5, value.getAvailableSFox());
                statement.bindDouble(6, value.getAvailableNu());
                statement.bindDouble(7, value.getFreezeSFox());
                statement.bindDouble(8, value.getFreezeNu());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // With no WHERE clause, every account row is removed, whatever its user id.
                final String _query = "DELETE FROM user_account";
                return _query;
            }
        };
    }

    @Override
    public void insertAccount(UserAccount userAccount) {
        this.__db.beginTransaction();
        try {
            // The row id is not returned. If an exception occurs, setTransactionSuccessful is
            // skipped and endTransaction rolls the insert back.
            this.__insertionAdapterOfUserAccount.insert(userAccount);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released in finally after it ends,
        // so it is free for the next deleteAll.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            // The deleted-row count is discarded; on an empty table the call succeeds and changes
            // nothing.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public UserAccount getUserAccount() {
        // The query has no WHERE or ORDER BY, so when several rows exist, SQLite decides which one
        // comes first.
        final String _sql = "SELECT * FROM user_account";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            // Column indexes are found by name, so a missing column throws
            // IllegalArgumentException instead of reading the wrong field.
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            final int _cursorIndexOfTotalSFox = _cursor.getColumnIndexOrThrow("total_sfox");
            final int _cursorIndexOfTotalNu = _cursor.getColumnIndexOrThrow("total_nu");
            final int _cursorIndexOfAvailableSFox = _cursor.getColumnIndexOrThrow("available_sfox");
            final int _cursorIndexOfAvailableNu = _cursor.getColumnIndexOrThrow("available_nu");
            final int _cursorIndexOfFreezeSFox = _cursor.getColumnIndexOrThrow("freeze_sfox");
            final int _cursorIndexOfFreezeNu = _cursor.getColumnIndexOrThrow("freeze_nu");
            final UserAccount _result;
            // Returns null when the table is empty, for example right after deleteAll.
            if (_cursor.moveToFirst()) {
                _result = new UserAccount();
                final int _tmpUid;
                _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                _result.setUid(_tmpUid);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final double _tmpTotalSFox;
                _tmpTotalSFox = _cursor.getDouble(_cursorIndexOfTotalSFox);
                _result.setTotalSFox(_tmpTotalSFox);
                final double _tmpTotalNu;
                _tmpTotalNu = _cursor.getDouble(_cursorIndexOfTotalNu);
                _result.setTotalNu(_tmpTotalNu);
                final double _tmpAvailableSFox;
                _tmpAvailableSFox = _cursor.getDouble(_cursorIndexOfAvailableSFox);
                _result.setAvailableSFox(_tmpAvailableSFox);
                final double _tmpAvailableNu;
                _tmpAvailableNu = _cursor.getDouble(_cursorIndexOfAvailableNu);
                _result.setAvailableNu(_tmpAvailableNu);
                final double _tmpFreezeSFox;
                _tmpFreezeSFox = _cursor.getDouble(_cursorIndexOfFreezeSFox);
                _result.setFreezeSFox(_tmpFreezeSFox);
                final double _tmpFreezeNu;
                _tmpFreezeNu = _cursor.getDouble(_cursorIndexOfFreezeNu);
                _result.setFreezeNu(_tmpFreezeNu);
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
    public LiveData<UserAccount> getAccount(String userId) {
        // A null userId binds NULL, and `user_id = NULL` matches no row, so the LiveData then
        // holds null.
        final String _sql = "SELECT * FROM user_account WHERE user_id = ? ";
        // This query is bound once and reused by every recompute, so its release waits for
        // finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userId == null) {
            // marks the argument as bound to NULL
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        return new ComputableLiveData<UserAccount>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected UserAccount compute() {
                // Registered lazily on the first compute, which runs once the LiveData has an
                // active observer.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("user_account") {
                        @Override
                        public void onInvalidated(@NonNull
                                          Set<String> tables) {
                            // Fires on any write to `user_account`, including insertAccount and
                            // deleteAll, and reruns compute, which posts the first matching row or
                            // null.
                            invalidate();
                        }
                    };
                    // The weak registration lets this LiveData be collected once nothing
                    // references it, and finalize then releases the query.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
                    final int _cursorIndexOfTotalSFox = _cursor.getColumnIndexOrThrow("total_sfox");
                    final int _cursorIndexOfTotalNu = _cursor.getColumnIndexOrThrow("total_nu");
                    final int _cursorIndexOfAvailableSFox = _cursor.getColumnIndexOrThrow("available_sfox");
                    final int _cursorIndexOfAvailableNu = _cursor.getColumnIndexOrThrow("available_nu");
                    final int _cursorIndexOfFreezeSFox = _cursor.getColumnIndexOrThrow("freeze_sfox");
                    final int _cursorIndexOfFreezeNu = _cursor.getColumnIndexOrThrow("freeze_nu");
                    final UserAccount _result;
                    // Only the first matching row is mapped; any further rows with the same user
                    // id are ignored.
                    if (_cursor.moveToFirst()) {
                        _result = new UserAccount();
                        final int _tmpUid;
                        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                        _result.setUid(_tmpUid);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        _result.setUserId(_tmpUserId);
                        final double _tmpTotalSFox;
                        _tmpTotalSFox = _cursor.getDouble(_cursorIndexOfTotalSFox);
                        _result.setTotalSFox(_tmpTotalSFox);
                        final double _tmpTotalNu;
                        _tmpTotalNu = _cursor.getDouble(_cursorIndexOfTotalNu);
                        _result.setTotalNu(_tmpTotalNu);
                        final double _tmpAvailableSFox;
                        _tmpAvailableSFox = _cursor.getDouble(_cursorIndexOfAvailableSFox);
                        _result.setAvailableSFox(_tmpAvailableSFox);
                        final double _tmpAvailableNu;
                        _tmpAvailableNu = _cursor.getDouble(_cursorIndexOfAvailableNu);
                        _result.setAvailableNu(_tmpAvailableNu);
                        final double _tmpFreezeSFox;
                        _tmpFreezeSFox = _cursor.getDouble(_cursorIndexOfFreezeSFox);
                        _result.setFreezeSFox(_tmpFreezeSFox);
                        final double _tmpFreezeNu;
                        _tmpFreezeNu = _cursor.getDouble(_cursorIndexOfFreezeNu);
                        _result.setFreezeNu(_tmpFreezeNu);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The query stays bound for later recomputes, so only the cursor is closed
                    // here.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query when this object is collected; releasing it earlier
                // would break compute, which reuses it.
                _statement.release();
            }
        }.getLiveData();
    }
}
