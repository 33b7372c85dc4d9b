/*
 * Declares the app's Room database over seven entity classes at schema version 3, stored in a file
 * named order.db. initialize builds the single instance from the application context and registers
 * two migrations: 1→2 adds the mission and traffic tables, and 2→3 adds the product table.
 * getInstance hands back that instance, so initialize must run first or callers receive null. Room
 * generates the implementations of the abstract DAO accessors.
 */
package cc.lanrolix.client.data.source.local;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import android.content.Context;
import androidx.annotation.NonNull;

import cc.lanrolix.client.data.MarketOrder;
import cc.lanrolix.client.data.source.MissionEntity;
import cc.lanrolix.client.data.source.ProductEntity;
import cc.lanrolix.client.data.source.SystemNotice;
import cc.lanrolix.client.data.source.TrafficEntity;
import cc.lanrolix.client.data.source.UserAccount;
import cc.lanrolix.client.data.source.UserOrder;

/**
 * Room needs a migration path from every older version up to this one. With no destructive
 * fallback configured, a missing step makes Room throw when it opens an older file.
 */
@Database(entities = {MissionEntity.class, TrafficEntity.class, SystemNotice.class,
        MarketOrder.class, UserOrder.class, ProductEntity.class, UserAccount.class}, version = AppDataBase.VERSION_CODE_PRODUCT)
public abstract class AppDataBase extends RoomDatabase {

    // Written only by initialize. It is null before the first call, and each later call replaces
    // it with a newly built database.
    private static AppDataBase INSTANCE;

    private static final String DATABASE_NAME = "order.db";

    // Each adjacent pair of these versions has one Migration below: INIT→MISSION is inline, and
    // MISSION→PRODUCT is MIGRATION_2_3.
    static final int VERSION_CODE_INIT = 1;
    static final int VERSION_CODE_MISSION = 2;
    static final int VERSION_CODE_PRODUCT = 3;
    private static final Object sLock = new Object();

    public abstract UserOrderDao userOrderDao();

    public abstract MissionDao missionDao();

    public abstract NoticeDao noticeDao();

    public abstract MarketDao marketDao();

    public abstract TrafficDao trafficDao();

    public abstract ProductDao productDao();

    public abstract UserAccountDao userAccountDao();

    private static final Migration MIGRATION_2_3 = new Migration(VERSION_CODE_MISSION, VERSION_CODE_PRODUCT) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Room checks the migrated schema against ProductEntity and throws on any difference.
            // The column names, types, NOT NULL flags and defaults here, and the index name below,
            // must therefore match that entity exactly.
            database.execSQL("CREATE TABLE product (" +
                    "_uid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "user_name TEXT, " +
                    "product_id TEXT, " +
                    "product_type TEXT, " +
                    "pay_type TEXT, " +
                    "product_count REAL NOT NULL DEFAULT 0, " +
                    " discount_price REAL NOT NULL DEFAULT 0, " +
                    "price REAL NOT NULL DEFAULT 0," +
                    "price_amount_micros INTEGER NOT NULL DEFAULT 0, " +
                    "price_currency_code TEXT, " +
                    "title TEXT, " +
                    "description TEXT, " +
                    "product_state INTEGER  NOT NULL DEFAULT 0, " +
                    "spare_data TEXT" +
                    ")");
            // SQLite lets a unique index hold several NULLs, so only rows with the same non-null
            // product_id collide.
            database.execSQL("CREATE UNIQUE INDEX product_id ON product(product_id)");
        }
    };

    public static void initialize(Context context) {
        // Using the application context keeps the database from holding on to an Activity or other
        // short-lived context.
        final Context appContext = context.getApplicationContext();

        if (DATABASE_NAME.trim().length() == 0) {
            throw new IllegalArgumentException("Cannot build a database with null" +
                    " or empty name. If you are trying to create an in memory" +
                    " database, use Room.inMemoryDatabaseBuilder");
        }
        // build() does not open the file. Room opens it and runs any pending migrations on the
        // first DAO access, so migration errors appear there.
        INSTANCE = Room.databaseBuilder(appContext, AppDataBase.class, DATABASE_NAME)
                .addMigrations(new Migration(VERSION_CODE_INIT, VERSION_CODE_MISSION) {
                    @Override
                    public void migrate(@NonNull SupportSQLiteDatabase database) {
                        database.execSQL("CREATE TABLE mission (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                                "repeat INTEGER NOT NULL DEFAULT 0, _left INTEGER NOT NULL DEFAULT 0, " +
                                "_type TEXT, reward_nu INTEGER NOT NULL DEFAULT 0, reward_sfox REAL NOT NULL DEFAULT 0, " +
                                "extras TEXT)");
                        // Allows at most one mission row per non-null _type value.
                        database.execSQL("CREATE UNIQUE INDEX index_type ON mission(_type)");

                        database.execSQL("CREATE TABLE traffic (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                                "username TEXT, flag TEXT, total_up INTEGER NOT NULL DEFAULT 0, total_down INTEGER NOT NULL DEFAULT 0)");
                    }
                }, MIGRATION_2_3)
                .build();
    }

    // Returns null until initialize has run.
    public static AppDataBase getInstance() {
        return INSTANCE;
    }
}
