package cc.lanrolix.client.data.source.local;

import android.arch.persistence.a.c;
import android.arch.persistence.room.a_2;
import android.arch.persistence.room.c.b;
import android.arch.persistence.room.d;
import android.arch.persistence.room.g;
import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room-style database with seven tables and one lazily built DAO per table. The table list must
 * stay the same in the create, drop, validate, tracker and clear code below.
 */
public class AppDataBase_Impl extends AppDataBase {
  /**
   * Volatile so the unlocked read in each DAO accessor sees a fully built DAO that another thread
   * published under the lock.
   */
  private volatile MarketDao _marketDao;

  private volatile UserOrderDao _userOrderDao;

  private volatile UserAccountDao _userAccountDao;

  private volatile NoticeDao _noticeDao;

  private volatile MissionDao _missionDao;

  private volatile TrafficDao _trafficDao;

  private volatile ProductDao _productDao;

  /**
   * Builds the open helper from a callback that creates, drops and checks the schema for the seven
   * tables.
   */
  @Override
  public c createOpenHelper(a_2 configuration) {
    // The first string passed after this callback must equal the identity_hash written into
    // room_master_table in createAllTables. Change one and you must change the other.
    final g _openCallback = new g(configuration, new g.a(3) {
      // The CREATE TABLE statements use IF NOT EXISTS but the CREATE UNIQUE INDEX statements do
      // not, so this must only run where these indexes are absent.
      @Override
      public void createAllTables(android.arch.persistence.a.b _db) {
        _db.c("CREATE TABLE IF NOT EXISTS `market_order` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` INTEGER NOT NULL, `source` TEXT, `type` TEXT, `side` TEXT, `create_time` INTEGER NOT NULL, `finish_time` INTEGER NOT NULL, `price` REAL NOT NULL, `amount` REAL NOT NULL, `left` REAL NOT NULL, `deal_stock` REAL NOT NULL, `deal_money` REAL NOT NULL, `deal_fee` REAL NOT NULL)");
        // A second row with an existing order_id is rejected here, and the same holds for
        // user_order below.
        _db.c("CREATE UNIQUE INDEX `index_market_order_order_id` ON `market_order` (`order_id`)");
        _db.c("CREATE TABLE IF NOT EXISTS `user_order` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` INTEGER NOT NULL, `source` TEXT, `type` TEXT, `side` TEXT, `create_time` INTEGER NOT NULL, `price` REAL NOT NULL, `amount` REAL NOT NULL, `left` REAL NOT NULL, `deal_stock` REAL NOT NULL, `deal_money` REAL NOT NULL, `deal_fee` REAL NOT NULL, `action_state` INTEGER NOT NULL, `msg_not_read` INTEGER NOT NULL, `order_state` INTEGER NOT NULL)");
        _db.c("CREATE UNIQUE INDEX `index_user_order_order_id` ON `user_order` (`order_id`)");
          // 账户
        _db.c("CREATE TABLE IF NOT EXISTS `user_account` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `total_sfox` REAL NOT NULL, `total_nu` REAL NOT NULL, `available_sfox` REAL NOT NULL, `available_nu` REAL NOT NULL, `freeze_sfox` REAL NOT NULL, `freeze_nu` REAL NOT NULL)");
        // user_id may be NULL, and SQLite lets several NULL rows share a unique index, so only
        // non-null ids are kept distinct. The same applies to mission._type and
        // product.product_id.
        _db.c("CREATE UNIQUE INDEX `index_user_account_user_id` ON `user_account` (`user_id`)");
          // 公告
        _db.c("CREATE TABLE IF NOT EXISTS `sys_notice` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message_id` INTEGER NOT NULL, `title` TEXT, `content` TEXT, `description` TEXT, `type` INTEGER NOT NULL, `add_time` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `message_state` INTEGER NOT NULL, `spare_data` TEXT)");
        _db.c("CREATE UNIQUE INDEX `index_sys_notice_message_id` ON `sys_notice` (`message_id`)");
          // 任务数据
        _db.c("CREATE TABLE IF NOT EXISTS `mission` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `repeat` INTEGER NOT NULL, `_left` INTEGER NOT NULL, `_type` TEXT, `reward_nu` INTEGER NOT NULL, `reward_sfox` REAL NOT NULL, `extras` TEXT)");
        // This index name is checked again in validateMigration, so both places must change
        // together.
        _db.c("CREATE UNIQUE INDEX `index_type` ON `mission` (`_type`)");
          // 流量统计
        _db.c("CREATE TABLE IF NOT EXISTS `traffic` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `username` TEXT, `flag` TEXT, `total_up` INTEGER NOT NULL, `total_down` INTEGER NOT NULL)");
          // 商品数据
        _db.c("CREATE TABLE IF NOT EXISTS `product` (`_uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_name` TEXT, `product_id` TEXT, `product_type` TEXT, `pay_type` TEXT, `product_count` REAL NOT NULL, `discount_price` REAL NOT NULL, `price` REAL NOT NULL, `price_amount_micros` INTEGER NOT NULL, `price_currency_code` TEXT, `title` TEXT, `description` TEXT, `product_state` INTEGER NOT NULL, `spare_data` TEXT)");
        // The index has the same name as its column. validateMigration expects that exact name.
        _db.c("CREATE UNIQUE INDEX `product_id` ON `product` (`product_id`)");
        // The row written below must be the only one in room_master_table. INSERT OR REPLACE with
        // the fixed id overwrites any earlier row instead of adding a second one.
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"09bbf2298917f63314ed01603e87d87b\")");
      }

      // Dropping a table also drops its indexes in SQLite. room_master_table is left in place.
      @Override
      public void dropAllTables(android.arch.persistence.a.b _db) {
        _db.c("DROP TABLE IF EXISTS `market_order`");
        _db.c("DROP TABLE IF EXISTS `user_order`");
        _db.c("DROP TABLE IF EXISTS `user_account`");
        _db.c("DROP TABLE IF EXISTS `sys_notice`");
        _db.c("DROP TABLE IF EXISTS `mission`");
        _db.c("DROP TABLE IF EXISTS `traffic`");
        _db.c("DROP TABLE IF EXISTS `product`");
      }

      @Override
      public void onCreate(android.arch.persistence.a.b _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i);
          }
        }
      }

      @Override
      public void onOpen(android.arch.persistence.a.b _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i);
          }
        }
      }

      // Rebuilds the expected shape of every table and compares it with the table found in the
      // database. The first table that differs throws IllegalStateException, and later tables are
      // not checked.
      @Override
      public void validateMigration(android.arch.persistence.a.b _db) {
        // Initial capacity equals the column count, 13 here, matching the CREATE statement for
        // market_order.
        final HashMap<String, b.a> _columnsMarketOrder = new HashMap<String, b.a>(13);
        _columnsMarketOrder.put("uid", new b.a("uid", "INTEGER", true, 1));
        _columnsMarketOrder.put("order_id", new b.a("order_id", "INTEGER", true, 0));
        _columnsMarketOrder.put("source", new b.a("source", "TEXT", false, 0));
        _columnsMarketOrder.put("type", new b.a("type", "TEXT", false, 0));
        _columnsMarketOrder.put("side", new b.a("side", "TEXT", false, 0));
        _columnsMarketOrder.put("create_time", new b.a("create_time", "INTEGER", true, 0));
        _columnsMarketOrder.put("finish_time", new b.a("finish_time", "INTEGER", true, 0));
        _columnsMarketOrder.put("price", new b.a("price", "REAL", true, 0));
        _columnsMarketOrder.put("amount", new b.a("amount", "REAL", true, 0));
        _columnsMarketOrder.put("left", new b.a("left", "REAL", true, 0));
        _columnsMarketOrder.put("deal_stock", new b.a("deal_stock", "REAL", true, 0));
        _columnsMarketOrder.put("deal_money", new b.a("deal_money", "REAL", true, 0));
        _columnsMarketOrder.put("deal_fee", new b.a("deal_fee", "REAL", true, 0));
        // Empty because no table in this schema declares a foreign key.
        final HashSet<b.b_2> _foreignKeysMarketOrder = new HashSet<b.b_2>(0);
        final HashSet<b.d> _indicesMarketOrder = new HashSet<b.d>(1);
        _indicesMarketOrder.add(new b.d("index_market_order_order_id", true, Arrays.asList("order_id")));
        final b _infoMarketOrder = new b("market_order", _columnsMarketOrder, _foreignKeysMarketOrder, _indicesMarketOrder);
        final b _existingMarketOrder = b.a(_db, "market_order");
        // Any difference in columns, nullability, key or index makes this fail. Adding a column to
        // the CREATE statement without adding it here, or the reverse, breaks every open.
        if (! _infoMarketOrder.equals(_existingMarketOrder)) {
          throw new IllegalStateException("Migration didn't properly handle market_order(cc.lanrolix.client.data.MarketOrder).\n"
                  + " Expected:\n" + _infoMarketOrder + "\n"
                  + " Found:\n" + _existingMarketOrder);
        }
        final HashMap<String, b.a> _columnsUserOrder = new HashMap<String, b.a>(15);
        _columnsUserOrder.put("uid", new b.a("uid", "INTEGER", true, 1));
        _columnsUserOrder.put("order_id", new b.a("order_id", "INTEGER", true, 0));
        _columnsUserOrder.put("source", new b.a("source", "TEXT", false, 0));
        _columnsUserOrder.put("type", new b.a("type", "TEXT", false, 0));
        _columnsUserOrder.put("side", new b.a("side", "TEXT", false, 0));
        _columnsUserOrder.put("create_time", new b.a("create_time", "INTEGER", true, 0));
        _columnsUserOrder.put("price", new b.a("price", "REAL", true, 0));
        _columnsUserOrder.put("amount", new b.a("amount", "REAL", true, 0));
        _columnsUserOrder.put("left", new b.a("left", "REAL", true, 0));
        _columnsUserOrder.put("deal_stock", new b.a("deal_stock", "REAL", true, 0));
        _columnsUserOrder.put("deal_money", new b.a("deal_money", "REAL", true, 0));
        _columnsUserOrder.put("deal_fee", new b.a("deal_fee", "REAL", true, 0));
        _columnsUserOrder.put("action_state", new b.a("action_state", "INTEGER", true, 0));
        _columnsUserOrder.put("msg_not_read", new b.a("msg_not_read", "INTEGER", true, 0));
        _columnsUserOrder.put("order_state", new b.a("order_state", "INTEGER", true, 0));
        final HashSet<b.b_2> _foreignKeysUserOrder = new HashSet<b.b_2>(0);
        final HashSet<b.d> _indicesUserOrder = new HashSet<b.d>(1);
        _indicesUserOrder.add(new b.d("index_user_order_order_id", true, Arrays.asList("order_id")));
        final b _infoUserOrder = new b("user_order", _columnsUserOrder, _foreignKeysUserOrder, _indicesUserOrder);
        final b _existingUserOrder = b.a(_db, "user_order");
        if (! _infoUserOrder.equals(_existingUserOrder)) {
          throw new IllegalStateException("Migration didn't properly handle user_order(cc.lanrolix.client.data.source.UserOrder).\n"
                  + " Expected:\n" + _infoUserOrder + "\n"
                  + " Found:\n" + _existingUserOrder);
        }
        final HashMap<String, b.a> _columnsUserAccount = new HashMap<String, b.a>(8);
        _columnsUserAccount.put("uid", new b.a("uid", "INTEGER", true, 1));
        _columnsUserAccount.put("user_id", new b.a("user_id", "TEXT", false, 0));
        _columnsUserAccount.put("total_sfox", new b.a("total_sfox", "REAL", true, 0));
        _columnsUserAccount.put("total_nu", new b.a("total_nu", "REAL", true, 0));
        _columnsUserAccount.put("available_sfox", new b.a("available_sfox", "REAL", true, 0));
        _columnsUserAccount.put("available_nu", new b.a("available_nu", "REAL", true, 0));
        _columnsUserAccount.put("freeze_sfox", new b.a("freeze_sfox", "REAL", true, 0));
        _columnsUserAccount.put("freeze_nu", new b.a("freeze_nu", "REAL", true, 0));
        final HashSet<b.b_2> _foreignKeysUserAccount = new HashSet<b.b_2>(0);
        final HashSet<b.d> _indicesUserAccount = new HashSet<b.d>(1);
        _indicesUserAccount.add(new b.d("index_user_account_user_id", true, Arrays.asList("user_id")));
        final b _infoUserAccount = new b("user_account", _columnsUserAccount, _foreignKeysUserAccount, _indicesUserAccount);
        final b _existingUserAccount = b.a(_db, "user_account");
        if (! _infoUserAccount.equals(_existingUserAccount)) {
          throw new IllegalStateException("Migration didn't properly handle user_account(cc.lanrolix.client.data.source.UserAccount).\n"
                  + " Expected:\n" + _infoUserAccount + "\n"
                  + " Found:\n" + _existingUserAccount);
        }
        final HashMap<String, b.a> _columnsSysNotice = new HashMap<String, b.a>(11);
        _columnsSysNotice.put("uid", new b.a("uid", "INTEGER", true, 1));
        _columnsSysNotice.put("message_id", new b.a("message_id", "INTEGER", true, 0));
        _columnsSysNotice.put("title", new b.a("title", "TEXT", false, 0));
        _columnsSysNotice.put("content", new b.a("content", "TEXT", false, 0));
        _columnsSysNotice.put("description", new b.a("description", "TEXT", false, 0));
        _columnsSysNotice.put("type", new b.a("type", "INTEGER", true, 0));
        _columnsSysNotice.put("add_time", new b.a("add_time", "INTEGER", true, 0));
        _columnsSysNotice.put("start_time", new b.a("start_time", "INTEGER", true, 0));
        _columnsSysNotice.put("end_time", new b.a("end_time", "INTEGER", true, 0));
        _columnsSysNotice.put("message_state", new b.a("message_state", "INTEGER", true, 0));
        _columnsSysNotice.put("spare_data", new b.a("spare_data", "TEXT", false, 0));
        final HashSet<b.b_2> _foreignKeysSysNotice = new HashSet<b.b_2>(0);
        final HashSet<b.d> _indicesSysNotice = new HashSet<b.d>(1);
        _indicesSysNotice.add(new b.d("index_sys_notice_message_id", true, Arrays.asList("message_id")));
        final b _infoSysNotice = new b("sys_notice", _columnsSysNotice, _foreignKeysSysNotice, _indicesSysNotice);
        final b _existingSysNotice = b.a(_db, "sys_notice");
        if (! _infoSysNotice.equals(_existingSysNotice)) {
          throw new IllegalStateException("Migration didn't properly handle sys_notice(cc.lanrolix.client.data.source.SystemNotice).\n"
                  + " Expected:\n" + _infoSysNotice + "\n"
                  + " Found:\n" + _existingSysNotice);
        }
        final HashMap<String, b.a> _columnsMission = new HashMap<String, b.a>(7);
        _columnsMission.put("_id", new b.a("_id", "INTEGER", true, 1));
        _columnsMission.put("repeat", new b.a("repeat", "INTEGER", true, 0));
        _columnsMission.put("_left", new b.a("_left", "INTEGER", true, 0));
        _columnsMission.put("_type", new b.a("_type", "TEXT", false, 0));
        _columnsMission.put("reward_nu", new b.a("reward_nu", "INTEGER", true, 0));
        _columnsMission.put("reward_sfox", new b.a("reward_sfox", "REAL", true, 0));
        _columnsMission.put("extras", new b.a("extras", "TEXT", false, 0));
        final HashSet<b.b_2> _foreignKeysMission = new HashSet<b.b_2>(0);
        final HashSet<b.d> _indicesMission = new HashSet<b.d>(1);
        _indicesMission.add(new b.d("index_type", true, Arrays.asList("_type")));
        final b _infoMission = new b("mission", _columnsMission, _foreignKeysMission, _indicesMission);
        final b _existingMission = b.a(_db, "mission");
        if (! _infoMission.equals(_existingMission)) {
          throw new IllegalStateException("Migration didn't properly handle mission(cc.lanrolix.client.data.source.MissionEntity).\n"
                  + " Expected:\n" + _infoMission + "\n"
                  + " Found:\n" + _existingMission);
        }
        final HashMap<String, b.a> _columnsTraffic = new HashMap<String, b.a>(5);
        _columnsTraffic.put("_id", new b.a("_id", "INTEGER", true, 1));
        _columnsTraffic.put("username", new b.a("username", "TEXT", false, 0));
        _columnsTraffic.put("flag", new b.a("flag", "TEXT", false, 0));
        _columnsTraffic.put("total_up", new b.a("total_up", "INTEGER", true, 0));
        _columnsTraffic.put("total_down", new b.a("total_down", "INTEGER", true, 0));
        final HashSet<b.b_2> _foreignKeysTraffic = new HashSet<b.b_2>(0);
        // traffic has no index, so duplicate username and flag rows are allowed.
        final HashSet<b.d> _indicesTraffic = new HashSet<b.d>(0);
        final b _infoTraffic = new b("traffic", _columnsTraffic, _foreignKeysTraffic, _indicesTraffic);
        final b _existingTraffic = b.a(_db, "traffic");
        if (! _infoTraffic.equals(_existingTraffic)) {
          throw new IllegalStateException("Migration didn't properly handle traffic(cc.lanrolix.client.data.source.TrafficEntity).\n"
                  + " Expected:\n" + _infoTraffic + "\n"
                  + " Found:\n" + _existingTraffic);
        }
        final HashMap<String, b.a> _columnsProduct = new HashMap<String, b.a>(14);
        _columnsProduct.put("_uid", new b.a("_uid", "INTEGER", true, 1));
        _columnsProduct.put("user_name", new b.a("user_name", "TEXT", false, 0));
        _columnsProduct.put("product_id", new b.a("product_id", "TEXT", false, 0));
        _columnsProduct.put("product_type", new b.a("product_type", "TEXT", false, 0));
        _columnsProduct.put("pay_type", new b.a("pay_type", "TEXT", false, 0));
        _columnsProduct.put("product_count", new b.a("product_count", "REAL", true, 0));
        _columnsProduct.put("discount_price", new b.a("discount_price", "REAL", true, 0));
        _columnsProduct.put("price", new b.a("price", "REAL", true, 0));
        _columnsProduct.put("price_amount_micros", new b.a("price_amount_micros", "INTEGER", true, 0));
        _columnsProduct.put("price_currency_code", new b.a("price_currency_code", "TEXT", false, 0));
        _columnsProduct.put("title", new b.a("title", "TEXT", false, 0));
        _columnsProduct.put("description", new b.a("description", "TEXT", false, 0));
        _columnsProduct.put("product_state", new b.a("product_state", "INTEGER", true, 0));
        _columnsProduct.put("spare_data", new b.a("spare_data", "TEXT", false, 0));
        final HashSet<b.b_2> _foreignKeysProduct = new HashSet<b.b_2>(0);
        final HashSet<b.d> _indicesProduct = new HashSet<b.d>(1);
        // The index name is product_id, not an index_ prefix, to match the CREATE UNIQUE INDEX
        // statement.
        _indicesProduct.add(new b.d("product_id", true, Arrays.asList("product_id")));
        final b _infoProduct = new b("product", _columnsProduct, _foreignKeysProduct, _indicesProduct);
        final b _existingProduct = b.a(_db, "product");
        if (! _infoProduct.equals(_existingProduct)) {
          throw new IllegalStateException("Migration didn't properly handle product(cc.lanrolix.client.data.source.ProductEntity).\n"
                  + " Expected:\n" + _infoProduct + "\n"
                  + " Found:\n" + _existingProduct);
        }
      }
    }, "09bbf2298917f63314ed01603e87d87b", "1d1c89fdc2ff5adc8aea0d177b3fedd9");
    final Context _context = configuration.b;
    final c.b.a _sqliteConfigBuilder = new c.b.a(_context);
    _sqliteConfigBuilder.b = configuration.c;
    _sqliteConfigBuilder.c = _openCallback;
    if (_sqliteConfigBuilder.c == null) {
      throw new IllegalArgumentException("Must set a callback to create the configuration.");
    }
    if (_sqliteConfigBuilder.a == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final c.b _sqliteConfig = new c.b(_sqliteConfigBuilder.a, _sqliteConfigBuilder.b, _sqliteConfigBuilder.c);
    final c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  /**
   * Every table that DAOs write to must be listed, or observers of that table are never told about
   * changes.
   */
  @Override
  public d createInvalidationTracker() {
    return new d(this, "market_order","user_order","user_account","sys_notice","mission","traffic","product");
  }

  /**
   * Empties all seven tables but keeps their schema.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final android.arch.persistence.a.b _db = super.getOpenHelper().a();
    // All deletes share one transaction, so either every table is emptied or none is.
    try {
      super.beginTransaction();
      // DELETE leaves AUTOINCREMENT counters alone, so new rows keep numbering after the old
      // maximum uid.
      _db.c("DELETE FROM `market_order`");
      _db.c("DELETE FROM `user_order`");
      _db.c("DELETE FROM `user_account`");
      _db.c("DELETE FROM `sys_notice`");
      _db.c("DELETE FROM `mission`");
      _db.c("DELETE FROM `traffic`");
      _db.c("DELETE FROM `product`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.b("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside an open transaction, which is why it comes after
      // endTransaction.
      if (!_db.d()) {
        _db.c("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation. The unlocked first check avoids locking once the DAO exists, and
   * the second check under the lock stops two threads from each building one.
   */
  @Override
  public MarketDao marketDao() {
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

  /**
   * Same lazy, locked creation as marketDao.
   */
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

  /**
   * Same lazy, locked creation as marketDao.
   */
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

  /**
   * Same lazy, locked creation as marketDao.
   */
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

  /**
   * Same lazy, locked creation as marketDao.
   */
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

  /**
   * Same lazy, locked creation as marketDao.
   */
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

  /**
   * Same lazy, locked creation as marketDao.
   */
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
