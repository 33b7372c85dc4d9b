/*
 * Stores, updates, deletes and reads UserOrder rows in the user_order table through one
 * RoomDatabase handed to the constructor. Single-row and bulk writes go through an insertion
 * adapter and a delete-by-uid adapter. Targeted updates and deletes use five shared statements
 * that each method acquires, binds, runs inside a transaction and then releases. Reads come back
 * three ways: paged data-source factories ordered newest first, one-shot count queries, and a
 * LiveData count that re-queries whenever user_order changes.
 */
package cc.lanrolix.client.data.source.local;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ComputableLiveData;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.paging.DataSource;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import android.database.Cursor;
import androidx.annotation.NonNull;

import cc.lanrolix.client.data.source.UserOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class UserOrderDao_Impl implements UserOrderDao {
  /**
   * Every write method brackets its work in beginTransaction/endTransaction on this database, and
   * every read queries it, so all statements here see the same connection pool and invalidation
   * tracker.
   */
  private final RoomDatabase __db;

  /**
   * Writes all fifteen UserOrder columns with INSERT OR REPLACE, so a row that clashes on a unique
   * key is replaced instead of making the insert fail.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUserOrder;

  /**
   * Matches rows on uid alone; every other field of the UserOrder passed in is ignored when
   * deleting.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserOrder;

  /**
   * Removes rows by order_id rather than uid, so every row sharing that order_id is deleted in one
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUserOderById;

  /**
   * Sets a new order_state and clears action_state to 0 in the same statement, so the two columns
   * never disagree between separate writes.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUserOrder;

  private final SharedSQLiteStatement __preparedStmtOfUpdateOrderAction;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUserOrderByOrderState;

  public UserOrderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserOrder = new EntityInsertionAdapter<UserOrder>(__db) {
      @Override
      public String createQuery() {
        // The column list order fixes the bind indexes used in bind: uid is 1 and order_state is
        // 15. uid passes through nullif, so a uid of 0 is stored as SQL NULL instead of 0.
        return "INSERT OR REPLACE INTO `user_order`(`uid`,`order_id`,`source`,`type`,`side`,`create_time`,`price`,`amount`,`left`,`deal_stock`,`deal_money`,`deal_fee`,`action_state`,`msg_not_read`,`order_state`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserOrder value) {
        // Example: a fresh UserOrder whose uid is still 0 binds 0 here, and nullif in the SQL
        // turns it into NULL.
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getOrderId());
        // Text columns can be null on the object, so each one is checked and bound as SQL NULL
        // when it is absent. A null source, type or side is therefore stored as NULL rather than
        // as text.
        if (value.getSource() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSource());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getSide() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSide());
        }
        // Numeric fields come from primitive getters and are bound directly with no null check;
        // indexes 6 to 15 must stay aligned with the column list above.
        stmt.bindLong(6, value.getCreateTime());
        stmt.bindDouble(7, value.getPrice());
        stmt.bindDouble(8, value.getAmount());
        stmt.bindDouble(9, value.getLeft());
        stmt.bindDouble(10, value.getDealStock());
        stmt.bindDouble(11, value.getDealMoney());
        stmt.bindDouble(12, value.getDealFee());
        stmt.bindLong(13, value.getActionState());
        stmt.bindLong(14, value.getMsgNotRead());
        stmt.bindLong(15, value.getOrderState());
      }
    };
    this.__deletionAdapterOfUserOrder = new EntityDeletionOrUpdateAdapter<UserOrder>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `user_order` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserOrder value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteUserOderById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM user_order WHERE order_id = ?";
      }
    };
    this.__preparedStmtOfUpdateUserOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE user_order SET order_state = ?, action_state = 0 WHERE order_id = ?";
      }
    };
    this.__preparedStmtOfUpdateOrderAction = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE user_order SET action_state = ? WHERE order_id = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM user_order";
      }
    };
    this.__preparedStmtOfDeleteUserOrderByOrderState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM user_order WHERE order_state = ?";
      }
    };
  }

  @Override
  public void insertUserOrder(UserOrder userOrder) {
    // setTransactionSuccessful is reached only if the insert did not throw. endTransaction in
    // finally then commits on success and rolls back on an exception, so a failed insert leaves no
    // partial write.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserOrder.insert(userOrder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUserOrders(UserOrder... userOrders) {
    __db.beginTransaction();
    try {
      // The whole varargs array is inserted inside one transaction, so either every order lands
      // or, if one throws, none do. An empty array commits a transaction that changed nothing.
      __insertionAdapterOfUserOrder.insert(userOrders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUserOrder(UserOrder userOrder) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, but that count is dropped here. A uid that
      // matches no row is not an error.
      __deletionAdapterOfUserOrder.handle(userOrder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUserOrders(UserOrder... userOrders) {
    __db.beginTransaction();
    try {
      // Each object is deleted by its own uid within the single surrounding transaction.
      __deletionAdapterOfUserOrder.handleMultiple(userOrders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUserOderById(long orderId) {
    // The statement is acquired before the transaction opens and released in finally after
    // endTransaction, so it goes back to its owner for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserOderById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Binds the only placeholder, order_id, at index 1.
      _stmt.bindLong(_argIndex, orderId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUserOderById.release(_stmt);
    }
  }

  @Override
  public void updateUserOrder(long orderId, int orderState) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserOrder.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Index 1 is order_state and index 2 is order_id, matching the placeholders in the SQL;
      // swapping them would update the wrong rows. Example: updateUserOrder(42, 3) sets
      // order_state 3 and action_state 0 on every row whose order_id is 42.
      _stmt.bindLong(_argIndex, orderState);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, orderId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserOrder.release(_stmt);
    }
  }

  @Override
  public void updateOrderAction(long orderId, int action) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOrderAction.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Same binding order as updateUserOrder. Example: updateOrderAction(42, 1) sets action_state
      // 1 on rows with order_id 42 and leaves order_state unchanged.
      _stmt.bindLong(_argIndex, action);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, orderId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateOrderAction.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Nothing is bound, so every row in user_order is deleted, and that runs inside one
      // transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteUserOrderByOrderState(int orderState) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserOrderByOrderState.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Example: deleteUserOrderByOrderState(2) removes every row whose order_state equals 2 and
      // keeps all the others.
      _stmt.bindLong(_argIndex, orderState);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUserOrderByOrderState.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, UserOrder> getUserOrderPaged(final String side, final int orderState) {
    // The query is acquired and bound once, when the factory is requested. Every data source the
    // factory later creates shares this same bound statement, so the filter is fixed for the life
    // of the factory.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user_order WHERE side = ? AND order_state = ? ORDER BY create_time DESC", 2);
    int _argIndex = 1;
    // A null side binds NULL, and in SQL `side = NULL` is never true, so a null side yields no
    // rows at all.
    if (side == null) {
      // the argument is bound to NULL
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, side);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, orderState);
    // Each create() call builds a fresh LimitOffsetDataSource that adds LIMIT/OFFSET to the query
    // and watches user_order. When that table changes, the current source is invalidated and the
    // paging library calls create() again for a new one.
    return new DataSource.Factory<Integer, UserOrder>() {
      @Override
      public LimitOffsetDataSource<UserOrder> create() {
        // The false flag means the count and page queries are not wrapped in a transaction. The
        // table array names what must change for the source to invalidate.
        return new LimitOffsetDataSource<UserOrder>(__db,_statement,false,new String[]{"user_order"}) {
          @Override
          public List<UserOrder> convertRows(Cursor _cursor) {
            // Column positions are looked up by name once per page. getColumnIndexOrThrow throws
            // if the table lacks a column, rather than reading the wrong one.
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("order_id");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfSide = _cursor.getColumnIndexOrThrow("side");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
            final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
            final int _cursorIndexOfLeft = _cursor.getColumnIndexOrThrow("left");
            final int _cursorIndexOfDealStock = _cursor.getColumnIndexOrThrow("deal_stock");
            final int _cursorIndexOfDealMoney = _cursor.getColumnIndexOrThrow("deal_money");
            final int _cursorIndexOfDealFee = _cursor.getColumnIndexOrThrow("deal_fee");
            final int _cursorIndexOfActionState = _cursor.getColumnIndexOrThrow("action_state");
            final int _cursorIndexOfMsgNotRead = _cursor.getColumnIndexOrThrow("msg_not_read");
            final int _cursorIndexOfOrderState = _cursor.getColumnIndexOrThrow("order_state");
            // Presized to the cursor's row count, which is the page size handed in by
            // LimitOffsetDataSource.
            final List<UserOrder> _result = new ArrayList<UserOrder>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final UserOrder _item;
              // One UserOrder is built per cursor row, in cursor order, so the list keeps the
              // create_time DESC ordering.
              _item = new UserOrder();
              _item.setUid(_cursor.getLong(_cursorIndexOfUid));
              _item.setOrderId(_cursor.getLong(_cursorIndexOfOrderId));
              _item.setSource(_cursor.getString(_cursorIndexOfSource));
              _item.setType(_cursor.getString(_cursorIndexOfType));
              _item.setSide(_cursor.getString(_cursorIndexOfSide));
              _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
              _item.setPrice(_cursor.getDouble(_cursorIndexOfPrice));
              _item.setAmount(_cursor.getFloat(_cursorIndexOfAmount));
              _item.setLeft(_cursor.getFloat(_cursorIndexOfLeft));
              _item.setDealStock(_cursor.getFloat(_cursorIndexOfDealStock));
              _item.setDealMoney(_cursor.getDouble(_cursorIndexOfDealMoney));
              _item.setDealFee(_cursor.getFloat(_cursorIndexOfDealFee));
              _item.setActionState(_cursor.getInt(_cursorIndexOfActionState));
              _item.setMsgNotRead(_cursor.getInt(_cursorIndexOfMsgNotRead));
              _item.setOrderState(_cursor.getInt(_cursorIndexOfOrderState));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, UserOrder> getUserOrderPaged(final int orderState) {
    // Same paging as the overload above, but filtered only on order_state. Example: orderState 1
    // pages through all orders in state 1, newest first, whatever their side.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user_order WHERE order_state = ? ORDER BY create_time DESC", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, orderState);
    return new DataSource.Factory<Integer, UserOrder>() {
      @Override
      public LimitOffsetDataSource<UserOrder> create() {
        return new LimitOffsetDataSource<UserOrder>(__db,_statement,false,new String[]{"user_order"}) {
          @Override
          public List<UserOrder> convertRows(Cursor _cursor) {
            // Column lookup and row mapping are the same as in the side-filtered overload; both
            // must change together if the table gains or renames a column.
            final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("order_id");
            final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfSide = _cursor.getColumnIndexOrThrow("side");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
            final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
            final int _cursorIndexOfLeft = _cursor.getColumnIndexOrThrow("left");
            final int _cursorIndexOfDealStock = _cursor.getColumnIndexOrThrow("deal_stock");
            final int _cursorIndexOfDealMoney = _cursor.getColumnIndexOrThrow("deal_money");
            final int _cursorIndexOfDealFee = _cursor.getColumnIndexOrThrow("deal_fee");
            final int _cursorIndexOfActionState = _cursor.getColumnIndexOrThrow("action_state");
            final int _cursorIndexOfMsgNotRead = _cursor.getColumnIndexOrThrow("msg_not_read");
            final int _cursorIndexOfOrderState = _cursor.getColumnIndexOrThrow("order_state");
            final List<UserOrder> _result = new ArrayList<UserOrder>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final UserOrder _item;
              _item = new UserOrder();
              _item.setUid(_cursor.getLong(_cursorIndexOfUid));
              _item.setOrderId(_cursor.getLong(_cursorIndexOfOrderId));
              _item.setSource(_cursor.getString(_cursorIndexOfSource));
              _item.setType(_cursor.getString(_cursorIndexOfType));
              _item.setSide(_cursor.getString(_cursorIndexOfSide));
              _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
              _item.setPrice(_cursor.getDouble(_cursorIndexOfPrice));
              _item.setAmount(_cursor.getFloat(_cursorIndexOfAmount));
              _item.setLeft(_cursor.getFloat(_cursorIndexOfLeft));
              _item.setDealStock(_cursor.getFloat(_cursorIndexOfDealStock));
              _item.setDealMoney(_cursor.getDouble(_cursorIndexOfDealMoney));
              _item.setDealFee(_cursor.getFloat(_cursorIndexOfDealFee));
              _item.setActionState(_cursor.getInt(_cursorIndexOfActionState));
              _item.setMsgNotRead(_cursor.getInt(_cursorIndexOfMsgNotRead));
              _item.setOrderState(_cursor.getInt(_cursorIndexOfOrderState));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public Long getUserOrderCount(int orderState) {
    // count(*) returns exactly one row, so the result is the number of matching rows, and 0 when
    // none match.
    final String _sql = "SELECT count(*) FROM user_order WHERE order_state = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, orderState);
    // Runs synchronously on the calling thread and returns the value directly, not an observable.
    final Cursor _cursor = __db.query(_statement);
    try {
      Long _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement in finally returns the pooled query
      // even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long getUserOrderCount() {
    final String _sql = "SELECT count(*) FROM user_order";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // With zero bind arguments this counts every row in user_order regardless of state.
    final Cursor _cursor = __db.query(_statement);
    try {
      Long _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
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
  public LiveData<Integer> getNotReadMsgCount() {
    // Only rows whose msg_not_read is exactly 1 are counted, so any other value, including NULL,
    // is left out.
    final String _sql = "SELECT count(*) FROM user_order WHERE msg_not_read = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute off the main thread when the LiveData becomes active and
    // runs it again whenever invalidate() is called.
    return new ComputableLiveData<Integer>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Integer compute() {
        // The observer is created and registered on the first compute only. The tracker holds it
        // weakly, so this field keeps it alive for as long as the LiveData object lives.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("user_order") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to user_order marks the value stale, and compute runs again to post a
              // fresh count.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same bound statement is reused on every recompute, so it is not released here.
        final Cursor _cursor = __db.query(_statement);
        try {
          Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement stays acquired for the next
          // recompute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this object is garbage-collected, since it must
        // survive every recompute until then.
        _statement.release();
      }
    }.getLiveData();
  }
}
