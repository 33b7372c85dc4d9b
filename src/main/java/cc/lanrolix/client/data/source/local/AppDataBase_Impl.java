/*
 * Builds, checks and empties the on-disk schema of seven SQLite tables for the Room database
 * AppDataBase, and hands out seven lazily built DAO objects. createOpenHelper wraps a delegate
 * whose createAllTables, dropAllTables, onCreate, onOpen and validateMigration methods
 * RoomOpenHelper calls while the file is opened. onOpen stores the opened handle and starts change
 * tracking on it. The tracker from createInvalidationTracker watches the same seven table names,
 * and clearAllTables deletes their rows in one transaction. Each DAO getter builds its
 * implementation at most once and caches it in a volatile field shared by all threads.
 */
package cc.lanrolix.client.data.source.local;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDataBase_Impl extends AppDataBase {
  /**
   * Volatile so the unlocked read in marketDao sees a fully constructed object published by
   * another thread under the lock; the six DAO fields below rely on the same rule.
   */
  private volatile MarketDao _marketDao;

  private volatile UserOrderDao _userOrderDao;

  private volatile UserAccountDao _userAccountDao;

  private volatile NoticeDao _noticeDao;

  private volatile MissionDao _missionDao;

  private volatile TrafficDao _trafficDao;

  private volatile ProductDao _productDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 3 is handed to the delegate; RoomOpenHelper compares it with the version
    // stored in the file to decide whether to create, migrate or, where the configuration allows,
    // drop and rebuild.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `market_order` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` INTEGER NOT NULL, `source` TEXT, `type` TEXT, `side` TEXT, `create_time` INTEGER NOT NULL, `finish_time` INTEGER NOT NULL, `price` REAL NOT NULL, `amount` REAL NOT NULL, `left` REAL NOT NULL, `deal_stock` REAL NOT NULL, `deal_money` REAL NOT NULL, `deal_fee` REAL NOT NULL)");
        // The unique index on order_id makes a second row with the same order_id fail or replace
        // the old one, depending on the conflict strategy of the insert that writes it.
        _db.execSQL("CREATE UNIQUE INDEX `index_market_order_order_id` ON `market_order` (`order_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_order` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` INTEGER NOT NULL, `source` TEXT, `type` TEXT, `side` TEXT, `create_time` INTEGER NOT NULL, `price` REAL NOT NULL, `amount` REAL NOT NULL, `left` REAL NOT NULL, `deal_stock` REAL NOT NULL, `deal_money` REAL NOT NULL, `deal_fee` REAL NOT NULL, `action_state` INTEGER NOT NULL, `msg_not_read` INTEGER NOT NULL, `order_state` INTEGER NOT NULL)");
        // user_order gets its own unique order_id index, so the same order_id may appear once here
        // and once in market_order.
        _db.execSQL("CREATE UNIQUE INDEX `index_user_order_order_id` ON `user_order` (`order_id`)");
          // 账户
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_account` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `total_sfox` REAL NOT NULL, `total_nu` REAL NOT NULL, `available_sfox` REAL NOT NULL, `available_nu` REAL NOT NULL, `freeze_sfox` REAL NOT NULL, `freeze_nu` REAL NOT NULL)");
        // user_id is nullable TEXT, and SQLite treats NULLs as distinct in a unique index, so
        // several rows with a null user_id can coexist while non-null ids stay unique.
        _db.execSQL("CREATE UNIQUE INDEX `index_user_account_user_id` ON `user_account` (`user_id`)");
          // 公告
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sys_notice` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message_id` INTEGER NOT NULL, `title` TEXT, `content` TEXT, `description` TEXT, `type` INTEGER NOT NULL, `add_time` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `message_state` INTEGER NOT NULL, `spare_data` TEXT)");
        // Only message_id is unique in sys_notice; titles, contents and times may repeat freely.
        _db.execSQL("CREATE UNIQUE INDEX `index_sys_notice_message_id` ON `sys_notice` (`message_id`)");
          // 任务数据
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mission` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `repeat` INTEGER NOT NULL, `_left` INTEGER NOT NULL, `_type` TEXT, `reward_nu` INTEGER NOT NULL, `reward_sfox` REAL NOT NULL, `extras` TEXT)");
        // The index is named index_type rather than after its table; validateMigration builds an
        // Index with this exact name and column.
        _db.execSQL("CREATE UNIQUE INDEX `index_type` ON `mission` (`_type`)");
          // 流量统计
        _db.execSQL("CREATE TABLE IF NOT EXISTS `traffic` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `username` TEXT, `flag` TEXT, `total_up` INTEGER NOT NULL, `total_down` INTEGER NOT NULL)");
          // 商品数据
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product` (`_uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_name` TEXT, `product_id` TEXT, `product_type` TEXT, `pay_type` TEXT, `product_count` REAL NOT NULL, `discount_price` REAL NOT NULL, `price` REAL NOT NULL, `price_amount_micros` INTEGER NOT NULL, `price_currency_code` TEXT, `title` TEXT, `description` TEXT, `product_state` INTEGER NOT NULL, `spare_data` TEXT)");
        // This index carries the same name as its column, product_id, and validateMigration
        // expects that name.
        _db.execSQL("CREATE UNIQUE INDEX `product_id` ON `product` (`product_id`)");
        // Room's master table holds one row with id 42 whose identity_hash equals the hash passed
        // to RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // On later opens the helper reads this row back and throws if it matches neither expected
        // hash, so a file written with another schema identity is rejected; INSERT OR REPLACE
        // keeps a single row after a rebuild.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"09bbf2298917f63314ed01603e87d87b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `market_order`");
        _db.execSQL("DROP TABLE IF EXISTS `user_order`");
        _db.execSQL("DROP TABLE IF EXISTS `user_account`");
        _db.execSQL("DROP TABLE IF EXISTS `sys_notice`");
        _db.execSQL("DROP TABLE IF EXISTS `mission`");
        _db.execSQL("DROP TABLE IF EXISTS `traffic`");
        _db.execSQL("DROP TABLE IF EXISTS `product`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the handle and prepares change tracking on it before any registered callback
        // runs, so writes those callbacks make are already seen by the tracker.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Column arguments are name, declared type, not-null flag and position in the primary key
        // (0 when outside it); for example uid is INTEGER, not null, key position 1, while source
        // is nullable TEXT at position 0.
        final HashMap<String, TableInfo.Column> _columnsMarketOrder = new HashMap<String, TableInfo.Column>(13);
        _columnsMarketOrder.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsMarketOrder.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 0));
        _columnsMarketOrder.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsMarketOrder.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsMarketOrder.put("side", new TableInfo.Column("side", "TEXT", false, 0));
        _columnsMarketOrder.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsMarketOrder.put("finish_time", new TableInfo.Column("finish_time", "INTEGER", true, 0));
        _columnsMarketOrder.put("price", new TableInfo.Column("price", "REAL", true, 0));
        _columnsMarketOrder.put("amount", new TableInfo.Column("amount", "REAL", true, 0));
        _columnsMarketOrder.put("left", new TableInfo.Column("left", "REAL", true, 0));
        _columnsMarketOrder.put("deal_stock", new TableInfo.Column("deal_stock", "REAL", true, 0));
        _columnsMarketOrder.put("deal_money", new TableInfo.Column("deal_money", "REAL", true, 0));
        _columnsMarketOrder.put("deal_fee", new TableInfo.Column("deal_fee", "REAL", true, 0));
        // No foreign keys are declared, so the live table must have none either for the comparison
        // to pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMarketOrder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMarketOrder = new HashSet<TableInfo.Index>(1);
        _indicesMarketOrder.add(new TableInfo.Index("index_market_order_order_id", true, Arrays.asList("order_id")));
        final TableInfo _infoMarketOrder = new TableInfo("market_order", _columnsMarketOrder, _foreignKeysMarketOrder, _indicesMarketOrder);
        // TableInfo.read queries the live table's columns, foreign keys and indices; a missing
        // table yields no columns, fails the comparison and throws.
        final TableInfo _existingMarketOrder = TableInfo.read(_db, "market_order");
        if (! _infoMarketOrder.equals(_existingMarketOrder)) {
          // The message names the table and its entity class, then prints the expected and found
          // schemas, so the difference can be read from the exception text.
          throw new IllegalStateException("Migration didn't properly handle market_order(cc.lanrolix.client.data.MarketOrder).\n"
                  + " Expected:\n" + _infoMarketOrder + "\n"
                  + " Found:\n" + _existingMarketOrder);
        }
        // user_order repeats market_order's columns without finish_time and adds action_state,
        // msg_not_read and order_state: 13 minus 1 plus 3 gives 15.
        final HashMap<String, TableInfo.Column> _columnsUserOrder = new HashMap<String, TableInfo.Column>(15);
        _columnsUserOrder.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsUserOrder.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 0));
        _columnsUserOrder.put("source", new TableInfo.Column("source", "TEXT", false, 0));
        _columnsUserOrder.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsUserOrder.put("side", new TableInfo.Column("side", "TEXT", false, 0));
        _columnsUserOrder.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsUserOrder.put("price", new TableInfo.Column("price", "REAL", true, 0));
        _columnsUserOrder.put("amount", new TableInfo.Column("amount", "REAL", true, 0));
        _columnsUserOrder.put("left", new TableInfo.Column("left", "REAL", true, 0));
        _columnsUserOrder.put("deal_stock", new TableInfo.Column("deal_stock", "REAL", true, 0));
        _columnsUserOrder.put("deal_money", new TableInfo.Column("deal_money", "REAL", true, 0));
        _columnsUserOrder.put("deal_fee", new TableInfo.Column("deal_fee", "REAL", true, 0));
        _columnsUserOrder.put("action_state", new TableInfo.Column("action_state", "INTEGER", true, 0));
        _columnsUserOrder.put("msg_not_read", new TableInfo.Column("msg_not_read", "INTEGER", true, 0));
        _columnsUserOrder.put("order_state", new TableInfo.Column("order_state", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserOrder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserOrder = new HashSet<TableInfo.Index>(1);
        _indicesUserOrder.add(new TableInfo.Index("index_user_order_order_id", true, Arrays.asList("order_id")));
        final TableInfo _infoUserOrder = new TableInfo("user_order", _columnsUserOrder, _foreignKeysUserOrder, _indicesUserOrder);
        final TableInfo _existingUserOrder = TableInfo.read(_db, "user_order");
        if (! _infoUserOrder.equals(_existingUserOrder)) {
          throw new IllegalStateException("Migration didn't properly handle user_order(cc.lanrolix.client.data.source.UserOrder).\n"
                  + " Expected:\n" + _infoUserOrder + "\n"
                  + " Found:\n" + _existingUserOrder);
        }
        final HashMap<String, TableInfo.Column> _columnsUserAccount = new HashMap<String, TableInfo.Column>(8);
        _columnsUserAccount.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsUserAccount.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsUserAccount.put("total_sfox", new TableInfo.Column("total_sfox", "REAL", true, 0));
        _columnsUserAccount.put("total_nu", new TableInfo.Column("total_nu", "REAL", true, 0));
        _columnsUserAccount.put("available_sfox", new TableInfo.Column("available_sfox", "REAL", true, 0));
        _columnsUserAccount.put("available_nu", new TableInfo.Column("available_nu", "REAL", true, 0));
        _columnsUserAccount.put("freeze_sfox", new TableInfo.Column("freeze_sfox", "REAL", true, 0));
        _columnsUserAccount.put("freeze_nu", new TableInfo.Column("freeze_nu", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserAccount = new HashSet<TableInfo.Index>(1);
        _indicesUserAccount.add(new TableInfo.Index("index_user_account_user_id", true, Arrays.asList("user_id")));
        final TableInfo _infoUserAccount = new TableInfo("user_account", _columnsUserAccount, _foreignKeysUserAccount, _indicesUserAccount);
        final TableInfo _existingUserAccount = TableInfo.read(_db, "user_account");
        if (! _infoUserAccount.equals(_existingUserAccount)) {
          throw new IllegalStateException("Migration didn't properly handle user_account(cc.lanrolix.client.data.source.UserAccount).\n"
                  + " Expected:\n" + _infoUserAccount + "\n"
                  + " Found:\n" + _existingUserAccount);
        }
        final HashMap<String, TableInfo.Column> _columnsSysNotice = new HashMap<String, TableInfo.Column>(11);
        _columnsSysNotice.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsSysNotice.put("message_id", new TableInfo.Column("message_id", "INTEGER", true, 0));
        _columnsSysNotice.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsSysNotice.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsSysNotice.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsSysNotice.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsSysNotice.put("add_time", new TableInfo.Column("add_time", "INTEGER", true, 0));
        _columnsSysNotice.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0));
        _columnsSysNotice.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0));
        _columnsSysNotice.put("message_state", new TableInfo.Column("message_state", "INTEGER", true, 0));
        _columnsSysNotice.put("spare_data", new TableInfo.Column("spare_data", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSysNotice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSysNotice = new HashSet<TableInfo.Index>(1);
        _indicesSysNotice.add(new TableInfo.Index("index_sys_notice_message_id", true, Arrays.asList("message_id")));
        final TableInfo _infoSysNotice = new TableInfo("sys_notice", _columnsSysNotice, _foreignKeysSysNotice, _indicesSysNotice);
        final TableInfo _existingSysNotice = TableInfo.read(_db, "sys_notice");
        if (! _infoSysNotice.equals(_existingSysNotice)) {
          throw new IllegalStateException("Migration didn't properly handle sys_notice(cc.lanrolix.client.data.source.SystemNotice).\n"
                  + " Expected:\n" + _infoSysNotice + "\n"
                  + " Found:\n" + _existingSysNotice);
        }
        // mission keys on _id and uses the column names _left and _type, which must match the
        // CREATE statement character for character.
        final HashMap<String, TableInfo.Column> _columnsMission = new HashMap<String, TableInfo.Column>(7);
        _columnsMission.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsMission.put("repeat", new TableInfo.Column("repeat", "INTEGER", true, 0));
        _columnsMission.put("_left", new TableInfo.Column("_left", "INTEGER", true, 0));
        _columnsMission.put("_type", new TableInfo.Column("_type", "TEXT", false, 0));
        _columnsMission.put("reward_nu", new TableInfo.Column("reward_nu", "INTEGER", true, 0));
        _columnsMission.put("reward_sfox", new TableInfo.Column("reward_sfox", "REAL", true, 0));
        _columnsMission.put("extras", new TableInfo.Column("extras", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMission = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMission = new HashSet<TableInfo.Index>(1);
        // The unique index on _type means at most one mission row per non-null type string.
        _indicesMission.add(new TableInfo.Index("index_type", true, Arrays.asList("_type")));
        final TableInfo _infoMission = new TableInfo("mission", _columnsMission, _foreignKeysMission, _indicesMission);
        final TableInfo _existingMission = TableInfo.read(_db, "mission");
        if (! _infoMission.equals(_existingMission)) {
          throw new IllegalStateException("Migration didn't properly handle mission(cc.lanrolix.client.data.source.MissionEntity).\n"
                  + " Expected:\n" + _infoMission + "\n"
                  + " Found:\n" + _existingMission);
        }
        final HashMap<String, TableInfo.Column> _columnsTraffic = new HashMap<String, TableInfo.Column>(5);
        _columnsTraffic.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsTraffic.put("username", new TableInfo.Column("username", "TEXT", false, 0));
        _columnsTraffic.put("flag", new TableInfo.Column("flag", "TEXT", false, 0));
        _columnsTraffic.put("total_up", new TableInfo.Column("total_up", "INTEGER", true, 0));
        _columnsTraffic.put("total_down", new TableInfo.Column("total_down", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTraffic = new HashSet<TableInfo.ForeignKey>(0);
        // traffic declares no index, so the expected index set is empty and an index added to the
        // live table would fail the check.
        final HashSet<TableInfo.Index> _indicesTraffic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTraffic = new TableInfo("traffic", _columnsTraffic, _foreignKeysTraffic, _indicesTraffic);
        final TableInfo _existingTraffic = TableInfo.read(_db, "traffic");
        if (! _infoTraffic.equals(_existingTraffic)) {
          throw new IllegalStateException("Migration didn't properly handle traffic(cc.lanrolix.client.data.source.TrafficEntity).\n"
                  + " Expected:\n" + _infoTraffic + "\n"
                  + " Found:\n" + _existingTraffic);
        }
        final HashMap<String, TableInfo.Column> _columnsProduct = new HashMap<String, TableInfo.Column>(14);
        _columnsProduct.put("_uid", new TableInfo.Column("_uid", "INTEGER", true, 1));
        _columnsProduct.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0));
        _columnsProduct.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0));
        _columnsProduct.put("product_type", new TableInfo.Column("product_type", "TEXT", false, 0));
        _columnsProduct.put("pay_type", new TableInfo.Column("pay_type", "TEXT", false, 0));
        _columnsProduct.put("product_count", new TableInfo.Column("product_count", "REAL", true, 0));
        _columnsProduct.put("discount_price", new TableInfo.Column("discount_price", "REAL", true, 0));
        _columnsProduct.put("price", new TableInfo.Column("price", "REAL", true, 0));
        _columnsProduct.put("price_amount_micros", new TableInfo.Column("price_amount_micros", "INTEGER", true, 0));
        _columnsProduct.put("price_currency_code", new TableInfo.Column("price_currency_code", "TEXT", false, 0));
        _columnsProduct.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsProduct.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsProduct.put("product_state", new TableInfo.Column("product_state", "INTEGER", true, 0));
        _columnsProduct.put("spare_data", new TableInfo.Column("spare_data", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProduct = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProduct = new HashSet<TableInfo.Index>(1);
        // Matches the index named product_id created in createAllTables.
        _indicesProduct.add(new TableInfo.Index("product_id", true, Arrays.asList("product_id")));
        final TableInfo _infoProduct = new TableInfo("product", _columnsProduct, _foreignKeysProduct, _indicesProduct);
        final TableInfo _existingProduct = TableInfo.read(_db, "product");
        if (! _infoProduct.equals(_existingProduct)) {
          throw new IllegalStateException("Migration didn't properly handle product(cc.lanrolix.client.data.source.ProductEntity).\n"
                  + " Expected:\n" + _infoProduct + "\n"
                  + " Found:\n" + _existingProduct);
        }
      }
    }, "09bbf2298917f63314ed01603e87d87b", "1d1c89fdc2ff5adc8aea0d177b3fedd9");
    final Context _context = configuration.context;
    // The platform open helper gets the configured database name and the RoomOpenHelper as its
    // callback, so create, upgrade and open events on the file are routed through the delegate
    // above; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(_context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    if (_openCallback == null) {
      throw new IllegalArgumentException("Must set a callback to create the configuration.");
    }
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory from the configuration picks the concrete helper; the file is opened not here
    // but on the first getWritableDatabase or getReadableDatabase call.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Observers can watch only the tables named here; the names must match the tables made in
    // createAllTables, since the tracker resolves them against the schema when it is set up on
    // open.
    return new InvalidationTracker(this, "market_order","user_order","user_account","sys_notice","mission","traffic","product");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed in the configuration,
    // because the deletes below are blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The seven deletes share one transaction: either every table is emptied, or, if a DELETE
      // throws, endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `market_order`");
      _db.execSQL("DELETE FROM `user_order`");
      _db.execSQL("DELETE FROM `user_account`");
      _db.execSQL("DELETE FROM `sys_notice`");
      _db.execSQL("DELETE FROM `mission`");
      _db.execSQL("DELETE FROM `traffic`");
      _db.execSQL("DELETE FROM `product`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block always ends the transaction, whether the deletes succeeded or threw.
      super.endTransaction();
      // A full WAL checkpoint writes the logged deletes back into the main database file; the
      // returned cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only when no outer transaction is
      // still open on this connection, for example when clearAllTables was called from within
      // another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MarketDao marketDao() {
    // Double-checked lazy creation: the unlocked read skips locking once the DAO exists, and the
    // second check under the lock stops two threads that both saw null from each building a
    // MarketDao_Impl; the other six getters follow the same pattern.
    if (_marketDao != null) {
      return _marketDao;
    } else {
      synchronized(this) {
        if(_marketDao == null) {
          _marketDao = new MarketDao_Impl(this);
        }
        return _marketDao;
      }
    }
  }

  @Override
  public UserOrderDao userOrderDao() {
    if (_userOrderDao != null) {
      return _userOrderDao;
    } else {
      synchronized(this) {
        if(_userOrderDao == null) {
          _userOrderDao = new UserOrderDao_Impl(this);
        }
        return _userOrderDao;
      }
    }
  }

  @Override
  public UserAccountDao userAccountDao() {
    if (_userAccountDao != null) {
      return _userAccountDao;
    } else {
      synchronized(this) {
        if(_userAccountDao == null) {
          _userAccountDao = new UserAccountDao_Impl(this);
        }
        return _userAccountDao;
      }
    }
  }

  @Override
  public NoticeDao noticeDao() {
    if (_noticeDao != null) {
      return _noticeDao;
    } else {
      synchronized(this) {
        if(_noticeDao == null) {
          _noticeDao = new NoticeDao_Impl(this);
        }
        return _noticeDao;
      }
    }
  }

  @Override
  public MissionDao missionDao() {
    if (_missionDao != null) {
      return _missionDao;
    } else {
      synchronized(this) {
        if(_missionDao == null) {
          _missionDao = new MissionDao_Impl(this);
        }
        return _missionDao;
      }
    }
  }

  @Override
  public TrafficDao trafficDao() {
    if (_trafficDao != null) {
      return _trafficDao;
    } else {
      synchronized(this) {
        if(_trafficDao == null) {
          _trafficDao = new TrafficDao_Impl(this);
        }
        return _trafficDao;
      }
    }
  }

  @Override
  public ProductDao productDao() {
    if (_productDao != null) {
      return _productDao;
    } else {
      synchronized(this) {
        if(_productDao == null) {
          _productDao = new ProductDao_Impl(this);
        }
        return _productDao;
      }
    }
  }
}
