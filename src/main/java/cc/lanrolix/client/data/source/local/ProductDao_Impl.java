/*
 * Implements ProductDao by hand on a RoomDatabase. Inserts go through one EntityInsertionAdapter.
 * Reads build a pooled RoomSQLiteQuery with byUser or byUserAndPrice, and readAll maps the rows.
 * The one-shot readers release their query at once, while the LiveData readers keep theirs for
 * every recompute and release it in finalize. Every reader binds its type argument to user_name.
 */
package cc.lanrolix.client.data.source.local;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import cc.lanrolix.client.data.source.ProductEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room access to the `product` table, in the form of the other *_Impl classes. A user's products
 * are the rows whose user_name is the id the caller passes; updateProductState marks the listed
 * products (product_state 1) after a batch is written.
 */
public class ProductDao_Impl implements ProductDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ProductEntity> __insertionAdapterOfProductEntity;

  public ProductDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes a row that clashes on a unique key replace the stored one instead of
    // failing; nullif(?, 0) turns a uid of 0 into NULL.
    this.__insertionAdapterOfProductEntity = new EntityInsertionAdapter<ProductEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `product`(`_uid`,`user_name`,`product_id`,`product_type`,`pay_type`,`product_count`,`discount_price`,`price`,`price_amount_micros`,`price_currency_code`,`title`,`description`,`product_state`,`spare_data`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProductEntity value) {
        // Indexes 1 to 14 follow the column order of createQuery. Each nullable string gets
        // bindNull, since bindString does not accept null.
        stmt.bindLong(1, value.getUid());
        if (value.getUserName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserName());
        }
        if (value.getProductId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProductId());
        }
        if (value.getProductType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProductType());
        }
        if (value.getPayType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPayType());
        }
        stmt.bindDouble(6, value.getProductCount());
        stmt.bindDouble(7, value.getDiscountPrice());
        stmt.bindDouble(8, value.getPrice());
        stmt.bindLong(9, value.getPriceAmountMicros());
        if (value.getPriceCurrencyCode() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPriceCurrencyCode());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDescription());
        }
        stmt.bindLong(13, value.getProductState());
        if (value.getSpareData() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSpareData());
        }
      }
    };
  }

  @Override
  public void insertProducts(ProductEntity... products) {
    // All products go in one transaction. If any insert throws, endTransaction runs without
    // setTransactionSuccessful and the whole batch is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfProductEntity.insert(products);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateProductState(String... values) {
    // One placeholder per value, so three ids give IN (?,?,?).
    final StringBuilder _sql = new StringBuilder("UPDATE product SET product_state = 1 WHERE product_id IN (");
    for (int _i = 0; _i < values.length; _i++) {
      _sql.append(_i == 0 ? "?" : ",?");
    }
    _sql.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql.toString());
    for (int _i = 0; _i < values.length; _i++) {
      // Placeholders are 1-based. A null id binds NULL, which IN never matches, so that entry
      // changes nothing.
      if (values[_i] == null) {
        _stmt.bindNull(_i + 1);
      } else {
        _stmt.bindString(_i + 1, values[_i]);
      }
    }
    // The update runs in its own transaction after every placeholder is bound.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<ProductEntity>> getAllProducts(String type) {
    final RoomSQLiteQuery _statement = byUser(type);
    // ComputableLiveData runs compute when the LiveData becomes active, and again after each
    // invalidate.
    return new ComputableLiveData<List<ProductEntity>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ProductEntity> compute() {
        // The observer is made on the first compute and then held in this field. addWeakObserver
        // keeps only a weak reference, so this field keeps the observer alive for as long as the
        // LiveData lives.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("product") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any write to the product table, not only to this user's rows, triggers a
              // recompute.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // release is false because the same bound query runs again on each recompute.
        return readAll(_statement, false);
      }

      @Override
      protected void finalize() {
        // The pooled query goes back to the pool only when this object is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<ProductEntity> getProducts(String type) {
    // A one-shot read on the caller's thread; the query is released after the rows are read.
    return readAll(byUser(type), true);
  }

  @Override
  public LiveData<ProductEntity> getSingleProduct(String type, double reward) {
    final RoomSQLiteQuery _statement = byUserAndPrice(type, reward);
    return new ComputableLiveData<ProductEntity>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected ProductEntity compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("product") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final List<ProductEntity> _rows = readAll(_statement, false);
        // LIMIT 1 leaves at most one row, and no row gives null.
        return _rows.isEmpty() ? null : _rows.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public ProductEntity getTestProduct(String type, double reward) {
    final List<ProductEntity> _rows = readAll(byUserAndPrice(type, reward), true);
    return _rows.isEmpty() ? null : _rows.get(0);
  }

  private static RoomSQLiteQuery byUser(String type) {
    // acquire takes a query from Room's pool sized for one argument. A null type binds NULL, and
    // user_name = NULL matches no row, so the result is empty.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM product WHERE user_name = ?", 1);
    if (type == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, type);
    }
    return _statement;
  }

  private static RoomSQLiteQuery byUserAndPrice(String type, double reward) {
    // Where several rows match, LIMIT 1 keeps whichever row SQLite returns first; price is
    // compared exactly as a double.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM product WHERE user_name = ? AND price = ? LIMIT 1", 2);
    if (type == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, type);
    }
    _statement.bindDouble(2, reward);
    return _statement;
  }

  /**
   * Maps every row to a new ProductEntity. The cursor is always closed, and the query is released
   * only when release is true.
   */
  private List<ProductEntity> readAll(RoomSQLiteQuery _statement, boolean release) {
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<ProductEntity> _result = new ArrayList<ProductEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ProductEntity _item = new ProductEntity();
        // Column indexes are looked up by name for each row; a missing column throws
        // IllegalArgumentException.
        _item.setUid(_cursor.getLong(_cursor.getColumnIndexOrThrow("_uid")));
        _item.setUserName(_cursor.getString(_cursor.getColumnIndexOrThrow("user_name")));
        _item.setProductId(_cursor.getString(_cursor.getColumnIndexOrThrow("product_id")));
        _item.setProductType(_cursor.getString(_cursor.getColumnIndexOrThrow("product_type")));
        _item.setPayType(_cursor.getString(_cursor.getColumnIndexOrThrow("pay_type")));
        _item.setProductCount(_cursor.getDouble(_cursor.getColumnIndexOrThrow("product_count")));
        _item.setDiscountPrice(_cursor.getDouble(_cursor.getColumnIndexOrThrow("discount_price")));
        _item.setPrice(_cursor.getDouble(_cursor.getColumnIndexOrThrow("price")));
        _item.setPriceAmountMicros(_cursor.getLong(_cursor.getColumnIndexOrThrow("price_amount_micros")));
        _item.setPriceCurrencyCode(_cursor.getString(_cursor.getColumnIndexOrThrow("price_currency_code")));
        _item.setTitle(_cursor.getString(_cursor.getColumnIndexOrThrow("title")));
        _item.setDescription(_cursor.getString(_cursor.getColumnIndexOrThrow("description")));
        _item.setProductState(_cursor.getInt(_cursor.getColumnIndexOrThrow("product_state")));
        _item.setSpareData(_cursor.getString(_cursor.getColumnIndexOrThrow("spare_data")));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      if (release) {
        _statement.release();
      }
    }
  }
}
