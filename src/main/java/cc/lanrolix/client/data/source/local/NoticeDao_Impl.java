/*
 * Persists system notices in the sys_notice table and exposes the newest one under three filters
 * as LiveData. Inserts go through an adapter that leaves stored rows alone on conflict, and
 * updateNotice sets the state of every row with a given message id; both run in a transaction.
 * Each read builds a ComputableLiveData that queries on first use and again whenever the
 * invalidation tracker reports a write to sys_notice, then maps the newest matching row to a
 * SystemNotice or posts null. The banner and in-screen reads also require state 0 and a current
 * time inside the row's start and end window.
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

import cc.lanrolix.client.data.source.SystemNotice;

import java.util.Set;

@SuppressWarnings("unchecked")
public class NoticeDao_Impl implements NoticeDao {
  /**
   * The adapter, the update statement and all three observable queries share this database.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insertNotices, this adapter binds eleven columns per notice.
   */
  private final EntityInsertionAdapter<SystemNotice> __insertionAdapterOfSystemNotice;

  /**
   * This statement is reused across calls through acquire and release, so each use releases it in
   * a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNotice;

  public NoticeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSystemNotice = new EntityInsertionAdapter<SystemNotice>(__db) {
      @Override
      public String createQuery() {
        // On a key conflict, OR IGNORE skips the new notice and keeps the stored row, including
        // its message_state. nullif turns a uid of 0 into NULL, so SQLite can assign one when the
        // column is an integer primary key.
        return "INSERT OR IGNORE INTO `sys_notice`(`uid`,`message_id`,`title`,`content`,`description`,`type`,`add_time`,`start_time`,`end_time`,`message_state`,`spare_data`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SystemNotice value) {
        // Positions 1 to 11 follow the column order in the query above.
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getMessageId());
        // bindString rejects null, so each missing text field is bound as SQL NULL.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        // The type, the three times and the state are bound as integers, and the reads below
        // compare start_time and end_time with the current time in milliseconds.
        stmt.bindLong(6, value.getType());
        stmt.bindLong(7, value.getAddTime());
        stmt.bindLong(8, value.getStartTime());
        stmt.bindLong(9, value.getEndTime());
        stmt.bindLong(10, value.getMessageState());
        if (value.getSpareData() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSpareData());
        }
      }
    };
    this.__preparedStmtOfUpdateNotice = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The update matches on message_id, so every stored row with that id gets the new state,
        // and no row changes when the id is unknown.
        final String _query = "UPDATE sys_notice SET message_state = ? WHERE message_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertNotices(SystemNotice... notices) {
    // All notices in one call are inserted in a single transaction, so an exception rolls back all
    // of them, while rows skipped by OR IGNORE raise no error.
    __db.beginTransaction();
    try {
      // An empty array inserts nothing, and the transaction still commits.
      __insertionAdapterOfSystemNotice.insert(notices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateNotice(long messageId, int status) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNotice.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Placeholder 1 is the new state and placeholder 2 the message id, the reverse of the
      // parameter order; swapping them would write the id into message_state.
      _stmt.bindLong(_argIndex, status);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, messageId);
      // The affected row count is dropped, so the caller cannot tell whether any notice matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNotice.release(_stmt);
    }
  }

  @Override
  public LiveData<SystemNotice> getLastNotice() {
    // Selects the newest notice by message_id regardless of type, state or time window, and yields
    // null when the table is empty.
    final String _sql = "SELECT * FROM sys_notice ORDER BY message_id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<SystemNotice>() {
      // Created on the first compute, so it registers with the tracker only once per LiveData.
      private InvalidationTracker.Observer _observer;

      @Override
      protected SystemNotice compute() {
        if (_observer == null) {
          // Any write to sys_notice, including the inserts and updates above, triggers invalidate
          // and a fresh compute.
          _observer = new InvalidationTracker.Observer("sys_notice") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // The tracker keeps only a weak reference, and this field holds the strong one.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Runs on ComputableLiveData's background executor each time the value is invalidated.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are resolved by name, and a missing one throws instead of filling the wrong
          // field.
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("message_id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
          final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
          final int _cursorIndexOfMessageState = _cursor.getColumnIndexOrThrow("message_state");
          final int _cursorIndexOfSpareData = _cursor.getColumnIndexOrThrow("spare_data");
          final SystemNotice _result;
          // LIMIT 1 leaves at most one row, so moveToFirst is the only move needed.
          if(_cursor.moveToFirst()) {
            _result = new SystemNotice();
            final long _tmpUid;
            _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            _result.setUid(_tmpUid);
            final long _tmpMessageId;
            _tmpMessageId = _cursor.getLong(_cursorIndexOfMessageId);
            _result.setMessageId(_tmpMessageId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _result.setContent(_tmpContent);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _result.setDescription(_tmpDescription);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _result.setType(_tmpType);
            final long _tmpAddTime;
            _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
            _result.setAddTime(_tmpAddTime);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            _result.setStartTime(_tmpStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            _result.setEndTime(_tmpEndTime);
            final int _tmpMessageState;
            _tmpMessageState = _cursor.getInt(_cursorIndexOfMessageState);
            _result.setMessageState(_tmpMessageState);
            final String _tmpSpareData;
            _tmpSpareData = _cursor.getString(_cursorIndexOfSpareData);
            _result.setSpareData(_tmpSpareData);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query has no arguments and is reused by every compute, so it is freed only when the
      // holder is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<SystemNotice> getLastBanner() {
    // Picks notices with type 0 and state 0 whose window contains now, newest message_id first.
    // strftime gives whole seconds, multiplied by 1000 for milliseconds: at 100 s the value is
    // 100000, so a row with start_time 90000 and end_time 100000 is excluded by the strict < on
    // end_time, while end_time 100001 keeps it.
    final String _sql = "SELECT * FROM sys_notice WHERE type=0 AND message_state=0 AND strftime('%s','now') * 1000 >= start_time AND strftime('%s','now') * 1000 < end_time ORDER BY message_id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<SystemNotice>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected SystemNotice compute() {
        if (_observer == null) {
          // Only writes to sys_notice re-run this query, so time moving past start_time or
          // end_time alone does not change the posted value until the next write.
          _observer = new InvalidationTracker.Observer("sys_notice") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("message_id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
          final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
          final int _cursorIndexOfMessageState = _cursor.getColumnIndexOrThrow("message_state");
          final int _cursorIndexOfSpareData = _cursor.getColumnIndexOrThrow("spare_data");
          final SystemNotice _result;
          // Null is posted when no notice qualifies, for example after updateNotice moves the only
          // candidate out of state 0.
          if(_cursor.moveToFirst()) {
            _result = new SystemNotice();
            final long _tmpUid;
            _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            _result.setUid(_tmpUid);
            final long _tmpMessageId;
            _tmpMessageId = _cursor.getLong(_cursorIndexOfMessageId);
            _result.setMessageId(_tmpMessageId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _result.setContent(_tmpContent);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _result.setDescription(_tmpDescription);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _result.setType(_tmpType);
            final long _tmpAddTime;
            _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
            _result.setAddTime(_tmpAddTime);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            _result.setStartTime(_tmpStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            _result.setEndTime(_tmpEndTime);
            final int _tmpMessageState;
            _tmpMessageState = _cursor.getInt(_cursorIndexOfMessageState);
            _result.setMessageState(_tmpMessageState);
            final String _tmpSpareData;
            _tmpSpareData = _cursor.getString(_cursorIndexOfSpareData);
            _result.setSpareData(_tmpSpareData);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released here rather than after compute, because every recompute reuses the query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<SystemNotice> getLastInScreen() {
    // Uses the same filter as getLastBanner but with type 1: state 0, start_time at or before now
    // in milliseconds, end_time after it, newest message_id first.
    final String _sql = "SELECT * FROM sys_notice WHERE type=1 AND message_state=0 AND strftime('%s','now') * 1000 >= start_time AND strftime('%s','now') * 1000 < end_time  ORDER BY message_id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<SystemNotice>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected SystemNotice compute() {
        if (_observer == null) {
          // As with the banner, the time window is checked again only when sys_notice is written.
          _observer = new InvalidationTracker.Observer("sys_notice") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("message_id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfAddTime = _cursor.getColumnIndexOrThrow("add_time");
          final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
          final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
          final int _cursorIndexOfMessageState = _cursor.getColumnIndexOrThrow("message_state");
          final int _cursorIndexOfSpareData = _cursor.getColumnIndexOrThrow("spare_data");
          final SystemNotice _result;
          // A single row is mapped, using the same eleven setters as the other two reads.
          if(_cursor.moveToFirst()) {
            _result = new SystemNotice();
            final long _tmpUid;
            _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            _result.setUid(_tmpUid);
            final long _tmpMessageId;
            _tmpMessageId = _cursor.getLong(_cursorIndexOfMessageId);
            _result.setMessageId(_tmpMessageId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _result.setContent(_tmpContent);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _result.setDescription(_tmpDescription);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _result.setType(_tmpType);
            final long _tmpAddTime;
            _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
            _result.setAddTime(_tmpAddTime);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            _result.setStartTime(_tmpStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            _result.setEndTime(_tmpEndTime);
            final int _tmpMessageState;
            _tmpMessageState = _cursor.getInt(_cursorIndexOfMessageState);
            _result.setMessageState(_tmpMessageState);
            final String _tmpSpareData;
            _tmpSpareData = _cursor.getString(_cursorIndexOfSpareData);
            _result.setSpareData(_tmpSpareData);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The shared query is freed only once the holder is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
