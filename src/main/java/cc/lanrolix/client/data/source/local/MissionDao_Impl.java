/*
 * Stores and reads mission rows in the mission table through the Room database passed to the
 * constructor. The constructor builds one insertion adapter and five reusable SQL statements. Each
 * delete or update acquires its statement, runs it inside a transaction, releases it and returns
 * the number of rows touched, while add goes through the adapter and returns row ids. Reads are a
 * one-shot lookup by type and two LiveData streams that re-run their SELECT whenever the
 * invalidation tracker reports a write to the mission table, including the writes made here.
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

import cc.lanrolix.client.data.source.MissionEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class MissionDao_Impl implements MissionDao {
  /**
   * Every statement, transaction and cursor in this class runs on this database.
   */
  private final RoomDatabase __db;

  /**
   * Binds a MissionEntity into the upsert query below and is used only by add.
   */
  private final EntityInsertionAdapter<MissionEntity> __insertionAdapterOfMissionEntity;

  /**
   * Each shared statement compiles its SQL once, is handed out by acquire and must be given back
   * by release so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final SharedSQLiteStatement __preparedStmtOfRemoveByType;

  private final SharedSQLiteStatement __preparedStmtOfDecrementLeft;

  /**
   * Same decrement as the field above, but keyed on _type instead of _id; it backs the String
   * overload of decrementLeft.
   */
  private final SharedSQLiteStatement __preparedStmtOfDecrementLeft_1;

  private final SharedSQLiteStatement __preparedStmtOfDepleteLeft;

  public MissionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMissionEntity = new EntityInsertionAdapter<MissionEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that collides on a key overwrite the stored row instead of
        // failing. nullif sends an id of 0 as NULL, which lets SQLite pick a fresh rowid for an
        // integer primary key: id 0 is added as a new row, while id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `mission`(`_id`,`repeat`,`_left`,`_type`,`reward_nu`,`reward_sfox`,`extras`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MissionEntity value) {
        // Placeholders 1 to 7 follow the column list in the query, so reordering one side without
        // the other stores values in the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getRepeat());
        stmt.bindLong(3, value.getLeft());
        // bindString rejects null, so a missing type is bound as SQL NULL instead.
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        // The NU reward is bound as an integer and the SFOX reward as a floating-point value,
        // matching the getLong and getDouble reads below.
        stmt.bindLong(5, value.getRewardNU());
        stmt.bindDouble(6, value.getRewardSFOX());
        if (value.getExtras() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExtras());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mission";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows whose repeat is 2 survive this delete even when their type matches.
        final String _query = "DELETE FROM mission WHERE _type = ? AND repeat <> 2";
        return _query;
      }
    };
    this.__preparedStmtOfDecrementLeft = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No lower bound is applied, so a row already at 0 goes to -1.
        final String _query = "UPDATE mission SET _left = _left - 1 WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDecrementLeft_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every row of the given type is decremented, not just one.
        final String _query = "UPDATE mission SET _left = _left - 1 WHERE _type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDepleteLeft = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets _left to 0 on all rows of the type, whatever their current value.
        final String _query = "UPDATE mission SET _left = 0 WHERE _type = ?";
        return _query;
      }
    };
  }

  @Override
  public long[] add(List<MissionEntity> missions) {
    // The whole list is written in one transaction, so if any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls every row back.
    __db.beginTransaction();
    try {
      // Holds one rowid per entity in list order; an empty list yields an empty array.
      long[] _result = __insertionAdapterOfMissionEntity.insertAndReturnIdsArray(missions);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int clear() {
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it returns to the shared holder even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is returned, which is 0 for an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public int removeByType(String type) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveByType.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null type is bound as SQL NULL, and because NULL never equals anything in `_type = ?`,
      // nothing is deleted and 0 is returned.
      if (type == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, type);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveByType.release(_stmt);
    }
  }

  @Override
  public int decrementLeft(long id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDecrementLeft.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The result is the number of rows with this id that changed, so it is 0 when no such row
      // exists.
      _stmt.bindLong(_argIndex, id);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDecrementLeft.release(_stmt);
    }
  }

  @Override
  public int decrementLeft(String type) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDecrementLeft_1.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (type == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, type);
      }
      // The returned count is the number of rows of that type that were decremented, for example 3
      // when three missions share it.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDecrementLeft_1.release(_stmt);
    }
  }

  @Override
  public int depleteLeft(String type) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDepleteLeft.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // As in removeByType, a null type matches no row, so nothing changes.
      if (type == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, type);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDepleteLeft.release(_stmt);
    }
  }

  @Override
  public LiveData<List<MissionEntity>> obsAll() {
    // The query takes no arguments, and this same RoomSQLiteQuery is reused by every recompute
    // until the holder is finalized.
    final String _sql = "SELECT * FROM mission";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<MissionEntity>>() {
      // Created on the first compute and kept in this field, so the observer is added to the
      // tracker only once.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<MissionEntity> compute() {
        if (_observer == null) {
          // Any write to the mission table marks the value stale, and invalidate makes
          // ComputableLiveData run compute again and post the fresh list.
          _observer = new InvalidationTracker.Observer("mission") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // The tracker holds the observer only weakly, so this field is what keeps it alive.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are resolved by name, and getColumnIndexOrThrow throws if one is missing
          // instead of reading a wrong column.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
          final int _cursorIndexOfLeft = _cursor.getColumnIndexOrThrow("_left");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("_type");
          final int _cursorIndexOfRewardNU = _cursor.getColumnIndexOrThrow("reward_nu");
          final int _cursorIndexOfRewardSFOX = _cursor.getColumnIndexOrThrow("reward_sfox");
          final int _cursorIndexOfExtras = _cursor.getColumnIndexOrThrow("extras");
          // The list is sized to the row count, so an empty table gives an empty list, never null.
          final List<MissionEntity> _result = new ArrayList<MissionEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MissionEntity _item;
            _item = new MissionEntity();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpRepeat;
            _tmpRepeat = _cursor.getInt(_cursorIndexOfRepeat);
            _item.setRepeat(_tmpRepeat);
            final int _tmpLeft;
            _tmpLeft = _cursor.getInt(_cursorIndexOfLeft);
            _item.setLeft(_tmpLeft);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.setType(_tmpType);
            final long _tmpRewardNU;
            _tmpRewardNU = _cursor.getLong(_cursorIndexOfRewardNU);
            _item.setRewardNU(_tmpRewardNU);
            final double _tmpRewardSFOX;
            _tmpRewardSFOX = _cursor.getDouble(_cursorIndexOfRewardSFOX);
            _item.setRewardSFOX(_tmpRewardSFOX);
            final String _tmpExtras;
            _tmpExtras = _cursor.getString(_cursorIndexOfExtras);
            _item.setExtras(_tmpExtras);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is released only here, because every compute call shares it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public MissionEntity getByType(String type) {
    // Runs synchronously on the caller's thread and returns a single snapshot, unlike the
    // observable reads.
    final String _sql = "SELECT * FROM mission WHERE _type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
      final int _cursorIndexOfLeft = _cursor.getColumnIndexOrThrow("_left");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("_type");
      final int _cursorIndexOfRewardNU = _cursor.getColumnIndexOrThrow("reward_nu");
      final int _cursorIndexOfRewardSFOX = _cursor.getColumnIndexOrThrow("reward_sfox");
      final int _cursorIndexOfExtras = _cursor.getColumnIndexOrThrow("extras");
      final MissionEntity _result;
      // Only the first matching row is mapped; with no ORDER BY, SQLite decides which row that is
      // when several share a type, and no match yields null.
      if(_cursor.moveToFirst()) {
        _result = new MissionEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpRepeat;
        _tmpRepeat = _cursor.getInt(_cursorIndexOfRepeat);
        _result.setRepeat(_tmpRepeat);
        final int _tmpLeft;
        _tmpLeft = _cursor.getInt(_cursorIndexOfLeft);
        _result.setLeft(_tmpLeft);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final long _tmpRewardNU;
        _tmpRewardNU = _cursor.getLong(_cursorIndexOfRewardNU);
        _result.setRewardNU(_tmpRewardNU);
        final double _tmpRewardSFOX;
        _tmpRewardSFOX = _cursor.getDouble(_cursorIndexOfRewardSFOX);
        _result.setRewardSFOX(_tmpRewardSFOX);
        final String _tmpExtras;
        _tmpExtras = _cursor.getString(_cursorIndexOfExtras);
        _result.setExtras(_tmpExtras);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // As a one-shot query, it goes back to Room's pool right after the cursor closes.
      _statement.release();
    }
  }

  @Override
  public LiveData<MissionEntity> obsByType(String type) {
    final String _sql = "SELECT * FROM mission WHERE _type = ?";
    // The type is bound once here, so every recompute reads the same type, and another type needs
    // a new call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    return new ComputableLiveData<MissionEntity>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected MissionEntity compute() {
        if (_observer == null) {
          // The observer watches the whole table, so a change to a mission of another type also
          // re-runs this query.
          _observer = new InvalidationTracker.Observer("mission") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfRepeat = _cursor.getColumnIndexOrThrow("repeat");
          final int _cursorIndexOfLeft = _cursor.getColumnIndexOrThrow("_left");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("_type");
          final int _cursorIndexOfRewardNU = _cursor.getColumnIndexOrThrow("reward_nu");
          final int _cursorIndexOfRewardSFOX = _cursor.getColumnIndexOrThrow("reward_sfox");
          final int _cursorIndexOfExtras = _cursor.getColumnIndexOrThrow("extras");
          final MissionEntity _result;
          // Null is posted when no row of the type exists, for example after removeByType deleted
          // it.
          if(_cursor.moveToFirst()) {
            _result = new MissionEntity();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final int _tmpRepeat;
            _tmpRepeat = _cursor.getInt(_cursorIndexOfRepeat);
            _result.setRepeat(_tmpRepeat);
            final int _tmpLeft;
            _tmpLeft = _cursor.getInt(_cursorIndexOfLeft);
            _result.setLeft(_tmpLeft);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _result.setType(_tmpType);
            final long _tmpRewardNU;
            _tmpRewardNU = _cursor.getLong(_cursorIndexOfRewardNU);
            _result.setRewardNU(_tmpRewardNU);
            final double _tmpRewardSFOX;
            _tmpRewardSFOX = _cursor.getDouble(_cursorIndexOfRewardSFOX);
            _result.setRewardSFOX(_tmpRewardSFOX);
            final String _tmpExtras;
            _tmpExtras = _cursor.getString(_cursorIndexOfExtras);
            _result.setExtras(_tmpExtras);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is freed only when the holder is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
