/*
 * Maps MarketOrder objects to and from the market_order table of a Room database. The constructor
 * builds the insert and delete adapters and two shared statements once, and every later call
 * reuses them. Each write method opens its own transaction, marks it successful only after the
 * statement returns, and ends it in finally, so a throw rolls that call back. The buy and sell
 * methods return paging factories whose data sources re-read the table when it changes and turn
 * each cursor page into MarketOrder objects. The two count methods run a single query and return
 * its first column.
 */
package cc.lanrolix.client.data.source.local;

import androidx.paging.DataSource;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import android.database.Cursor;

import cc.lanrolix.client.data.MarketOrder;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class MarketDao_Impl implements MarketDao {
  /**
   * Database on which every transaction, statement and query in this class runs.
   */
  private final RoomDatabase __db;

  /**
   * REPLACE-on-conflict adapter shared by both insertOrders overloads and insertOrder.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMarketOrder;

  /**
   * ABORT-on-conflict adapter, used only by insertNewOrder.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMarketOrder_1;

  /**
   * Deletes a row by its uid alone; every other field of the passed order is ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMarketOrder;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMarketOrderById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMarketOrder;

  public MarketDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMarketOrder = new EntityInsertionAdapter<MarketOrder>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a uid of 0 as NULL, so an order that has not been given a uid is not
        // written with key 0. With OR REPLACE, a row that clashes with an existing one on a unique
        // key is removed first and the new row is then written, so re-inserting an order
        // overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `market_order`(`uid`,`order_id`,`source`,`type`,`side`,`create_time`,`finish_time`,`price`,`amount`,`left`,`deal_stock`,`deal_money`,`deal_fee`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement __stmt, MarketOrder value) {
        // Bind positions 1 to 13 must follow the column order listed in createQuery. Adding or
        // reordering a column means changing both places together.
        __stmt.bindLong(1, value.getUid());
        __stmt.bindLong(2, value.getOrderId());
        // Null strings go through bindNull because Android's bindString does not accept null. The
        // same applies to type and side below.
        if (value.getSource() == null) {
          __stmt.bindNull(3);
        } else {
          __stmt.bindString(3, value.getSource());
        }
        if (value.getType() == null) {
          __stmt.bindNull(4);
        } else {
          __stmt.bindString(4, value.getType());
        }
        if (value.getSide() == null) {
          __stmt.bindNull(5);
        } else {
          __stmt.bindString(5, value.getSide());
        }
        __stmt.bindLong(6, value.getCreateTime());
        __stmt.bindLong(7, value.getFinishTime());
        // All six decimal fields are written as doubles, whatever type the getters declare.
        __stmt.bindDouble(8, value.getPrice());
        __stmt.bindDouble(9, value.getAmount());
        __stmt.bindDouble(10, value.getLeft());
        __stmt.bindDouble(11, value.getDealStock());
        __stmt.bindDouble(12, value.getDealMoney());
        __stmt.bindDouble(13, value.getDealFee());
      }
    };
    this.__insertionAdapterOfMarketOrder_1 = new EntityInsertionAdapter<MarketOrder>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a clash on a unique key throw instead of overwriting the existing row.
        // Nothing from this statement is written.
        return "INSERT OR ABORT INTO `market_order`(`uid`,`order_id`,`source`,`type`,`side`,`create_time`,`finish_time`,`price`,`amount`,`left`,`deal_stock`,`deal_money`,`deal_fee`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement __stmt, MarketOrder value) {
        // Same binding as the REPLACE adapter. Keep the two in step when MarketOrder columns
        // change.
        __stmt.bindLong(1, value.getUid());
        __stmt.bindLong(2, value.getOrderId());
        if (value.getSource() == null) {
          __stmt.bindNull(3);
        } else {
          __stmt.bindString(3, value.getSource());
        }
        if (value.getType() == null) {
          __stmt.bindNull(4);
        } else {
          __stmt.bindString(4, value.getType());
        }
        if (value.getSide() == null) {
          __stmt.bindNull(5);
        } else {
          __stmt.bindString(5, value.getSide());
        }
        __stmt.bindLong(6, value.getCreateTime());
        __stmt.bindLong(7, value.getFinishTime());
        __stmt.bindDouble(8, value.getPrice());
        __stmt.bindDouble(9, value.getAmount());
        __stmt.bindDouble(10, value.getLeft());
        __stmt.bindDouble(11, value.getDealStock());
        __stmt.bindDouble(12, value.getDealMoney());
        __stmt.bindDouble(13, value.getDealFee());
      }
    };
    this.__deletionAdapterOfMarketOrder = new EntityDeletionOrUpdateAdapter<MarketOrder>(__db) {
      @Override
      public String createQuery() {
        // Matches on uid. A uid with no row deletes nothing and does not throw.
        return "DELETE FROM `market_order` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement __stmt, MarketOrder value) {
        __stmt.bindLong(1, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteMarketOrderById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches order_id, not uid, so it removes every row with that order id, which may be none
        // or several.
        final String _query = "DELETE FROM market_order WHERE order_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllMarketOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite compares table names without regard to case, so this empties market_order.
        final String _query = "DELETE FROM MARKET_ORDER";
        return _query;
      }
    };
  }

  @Override
  public void insertOrders(MarketOrder... orders) {
    // A throw from the insert skips setTransactionSuccessful, and endTransaction in finally then
    // rolls the whole call back.
    __db.beginTransaction();
    try {
      // All orders go in one transaction, so if the third of five fails, the first two are undone
      // as well. An empty array writes nothing and still commits.
      __insertionAdapterOfMarketOrder.insert(orders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrders(List<MarketOrder> orders) {
    __db.beginTransaction();
    try {
      // Same all-or-nothing behaviour as the varargs overload, for a List.
      __insertionAdapterOfMarketOrder.insert(orders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrder(MarketOrder order) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMarketOrder.insert(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertNewOrder(MarketOrder order) {
    __db.beginTransaction();
    try {
      // On a key clash the exception leaves this block before setTransactionSuccessful, so the
      // transaction rolls back and the caller receives the exception.
      __insertionAdapterOfMarketOrder_1.insert(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOrders(MarketOrder... orders) {
    __db.beginTransaction();
    try {
      // Runs the uid delete once for each order inside the one transaction. Orders whose uid has
      // no row are passed over.
      __deletionAdapterOfMarketOrder.handleMultiple(orders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOrder(MarketOrder order) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfMarketOrder.handle(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMarketOrderById(long orderId) {
    // The statement is taken from the shared pool before the transaction starts and must be handed
    // back on every path, which the finally block does.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMarketOrderById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, orderId);
      // The number of deleted rows is returned here but not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the shared statement is returned even when the delete
      // throws.
      __preparedStmtOfDeleteMarketOrderById.release(_stmt);
    }
  }

  @Override
  public void deleteAllMarketOrder() {
    // Same acquire, run and release pattern as deleteMarketOrderById, with no arguments to bind.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMarketOrder.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllMarketOrder.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, MarketOrder> getBuyOrderPaged() {
    // Highest price comes first, and LIMIT 20 caps what any data source can page through.
    // LimitOffsetDataSource wraps this query in its own LIMIT and OFFSET, so if 30 buy rows exist,
    // only the top 20 by price are ever loaded.
    final String _sql = "SELECT * FROM market_order WHERE side='buy' ORDER BY price DESC  LIMIT 20";
    // One query object is built per call and shared by every data source this factory creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, MarketOrder>() {
      @Override
      public LimitOffsetDataSource<MarketOrder> create() {
        // Listing market_order makes Room invalidate the data source whenever that table changes,
        // so the pager reloads. The false argument means each page is not loaded inside a
        // transaction.
        return new LimitOffsetDataSource<MarketOrder>(__db, _statement, false, new String[]{"market_order"}) {
          @Override
          public List<MarketOrder> convertRows(Cursor cursor) {
            // Column positions are looked up by name once per page. getColumnIndexOrThrow throws
            // if a column is missing from the result.
            final int _cursorIndexOfUid = cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfOrderId = cursor.getColumnIndexOrThrow("order_id");
            final int _cursorIndexOfSource = cursor.getColumnIndexOrThrow("source");
            final int _cursorIndexOfType = cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfSide = cursor.getColumnIndexOrThrow("side");
            final int _cursorIndexOfCreateTime = cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfFinishTime = cursor.getColumnIndexOrThrow("finish_time");
            final int _cursorIndexOfPrice = cursor.getColumnIndexOrThrow("price");
            final int _cursorIndexOfAmount = cursor.getColumnIndexOrThrow("amount");
            final int _cursorIndexOfLeft = cursor.getColumnIndexOrThrow("left");
            final int _cursorIndexOfDealStock = cursor.getColumnIndexOrThrow("deal_stock");
            final int _cursorIndexOfDealMoney = cursor.getColumnIndexOrThrow("deal_money");
            final int _cursorIndexOfDealFee = cursor.getColumnIndexOrThrow("deal_fee");
            // The list is sized to the page's row count, so adding rows does not make it grow.
            final List<MarketOrder> _result = new ArrayList<MarketOrder>(cursor.getCount());
            while(cursor.moveToNext()) {
              final MarketOrder _item;
              _item = new MarketOrder();
              final long _tmpUid;
              // A NULL in a numeric column comes back as 0 from the cursor, while getString
              // returns null for NULL text.
              _tmpUid = cursor.getLong(_cursorIndexOfUid);
              _item.setUid(_tmpUid);
              final long _tmpOrderId;
              _tmpOrderId = cursor.getLong(_cursorIndexOfOrderId);
              _item.setOrderId(_tmpOrderId);
              final String _tmpSource;
              _tmpSource = cursor.getString(_cursorIndexOfSource);
              _item.setSource(_tmpSource);
              final String _tmpType;
              _tmpType = cursor.getString(_cursorIndexOfType);
              _item.setType(_tmpType);
              final String _tmpSide;
              _tmpSide = cursor.getString(_cursorIndexOfSide);
              _item.setSide(_tmpSide);
              final long _tmpCreateTime;
              _tmpCreateTime = cursor.getLong(_cursorIndexOfCreateTime);
              _item.setCreateTime(_tmpCreateTime);
              final long _tmpFinishTime;
              _tmpFinishTime = cursor.getLong(_cursorIndexOfFinishTime);
              _item.setFinishTime(_tmpFinishTime);
              final double _tmpPrice;
              _tmpPrice = cursor.getDouble(_cursorIndexOfPrice);
              _item.setPrice(_tmpPrice);
              final float _tmpAmount;
              // amount, left, deal_stock and deal_fee are read with getFloat. They return at float
              // precision even though they were written as doubles. price and deal_money keep
              // double precision.
              _tmpAmount = cursor.getFloat(_cursorIndexOfAmount);
              _item.setAmount(_tmpAmount);
              final float _tmpLeft;
              _tmpLeft = cursor.getFloat(_cursorIndexOfLeft);
              _item.setLeft(_tmpLeft);
              final float _tmpDealStock;
              _tmpDealStock = cursor.getFloat(_cursorIndexOfDealStock);
              _item.setDealStock(_tmpDealStock);
              final double _tmpDealMoney;
              _tmpDealMoney = cursor.getDouble(_cursorIndexOfDealMoney);
              _item.setDealMoney(_tmpDealMoney);
              final float _tmpDealFee;
              _tmpDealFee = cursor.getFloat(_cursorIndexOfDealFee);
              _item.setDealFee(_tmpDealFee);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, MarketOrder> getSellOrderPaged() {
    // Lowest price first: sell prices 10.5, 10.2 and 11 are listed as 10.2, 10.5, 11. At most 20
    // rows, as with buy orders.
    final String _sql = "SELECT * FROM market_order WHERE side='sell' ORDER BY price ASC LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, MarketOrder>() {
      @Override
      public LimitOffsetDataSource<MarketOrder> create() {
        // Uses the same table list and flags as the buy source, so both refresh on any change to
        // market_order.
        return new LimitOffsetDataSource<MarketOrder>(__db, _statement, false, new String[]{"market_order"}) {
          @Override
          public List<MarketOrder> convertRows(Cursor cursor) {
            // Row mapping is identical to getBuyOrderPaged and must change with it.
            final int _cursorIndexOfUid = cursor.getColumnIndexOrThrow("uid");
            final int _cursorIndexOfOrderId = cursor.getColumnIndexOrThrow("order_id");
            final int _cursorIndexOfSource = cursor.getColumnIndexOrThrow("source");
            final int _cursorIndexOfType = cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfSide = cursor.getColumnIndexOrThrow("side");
            final int _cursorIndexOfCreateTime = cursor.getColumnIndexOrThrow("create_time");
            final int _cursorIndexOfFinishTime = cursor.getColumnIndexOrThrow("finish_time");
            final int _cursorIndexOfPrice = cursor.getColumnIndexOrThrow("price");
            final int _cursorIndexOfAmount = cursor.getColumnIndexOrThrow("amount");
            final int _cursorIndexOfLeft = cursor.getColumnIndexOrThrow("left");
            final int _cursorIndexOfDealStock = cursor.getColumnIndexOrThrow("deal_stock");
            final int _cursorIndexOfDealMoney = cursor.getColumnIndexOrThrow("deal_money");
            final int _cursorIndexOfDealFee = cursor.getColumnIndexOrThrow("deal_fee");
            final List<MarketOrder> _result = new ArrayList<MarketOrder>(cursor.getCount());
            while(cursor.moveToNext()) {
              final MarketOrder _item;
              _item = new MarketOrder();
              final long _tmpUid;
              _tmpUid = cursor.getLong(_cursorIndexOfUid);
              _item.setUid(_tmpUid);
              final long _tmpOrderId;
              _tmpOrderId = cursor.getLong(_cursorIndexOfOrderId);
              _item.setOrderId(_tmpOrderId);
              final String _tmpSource;
              _tmpSource = cursor.getString(_cursorIndexOfSource);
              _item.setSource(_tmpSource);
              final String _tmpType;
              _tmpType = cursor.getString(_cursorIndexOfType);
              _item.setType(_tmpType);
              final String _tmpSide;
              _tmpSide = cursor.getString(_cursorIndexOfSide);
              _item.setSide(_tmpSide);
              final long _tmpCreateTime;
              _tmpCreateTime = cursor.getLong(_cursorIndexOfCreateTime);
              _item.setCreateTime(_tmpCreateTime);
              final long _tmpFinishTime;
              _tmpFinishTime = cursor.getLong(_cursorIndexOfFinishTime);
              _item.setFinishTime(_tmpFinishTime);
              final double _tmpPrice;
              _tmpPrice = cursor.getDouble(_cursorIndexOfPrice);
              _item.setPrice(_tmpPrice);
              final float _tmpAmount;
              // Read as float, like the other three float columns above.
              _tmpAmount = cursor.getFloat(_cursorIndexOfAmount);
              _item.setAmount(_tmpAmount);
              final float _tmpLeft;
              _tmpLeft = cursor.getFloat(_cursorIndexOfLeft);
              _item.setLeft(_tmpLeft);
              final float _tmpDealStock;
              _tmpDealStock = cursor.getFloat(_cursorIndexOfDealStock);
              _item.setDealStock(_tmpDealStock);
              final double _tmpDealMoney;
              _tmpDealMoney = cursor.getDouble(_cursorIndexOfDealMoney);
              _item.setDealMoney(_tmpDealMoney);
              final float _tmpDealFee;
              _tmpDealFee = cursor.getFloat(_cursorIndexOfDealFee);
              _item.setDealFee(_tmpDealFee);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public Long getOrdersCount(String side) {
    final String _sql = "SELECT count(*) FROM market_order WHERE side = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null side binds NULL, and side = NULL is never true in SQL, so the count is 0 rather than
    // the number of rows with no side.
    if (side == null) {
      // the argument is bound to NULL
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, side);
    }
    // Runs on the calling thread outside any explicit transaction.
    final Cursor _cursor = __db.query(_statement);
    try {
      final Long _result;
      // count(*) always yields one row with a non-null value, so in practice the count itself is
      // returned. The null branches cover only a missing or NULL first column.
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
      // The cursor is closed and the statement returned to Room's pool on every path, including a
      // throw while reading.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long getMarketOrderCount() {
    // Counts rows on both sides, with the same single-row reading as getOrdersCount.
    final String _sql = "SELECT count(*) FROM market_order";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final Long _result;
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
}
