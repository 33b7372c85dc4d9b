/*
 * Opens app.db through the framework's SQLiteOpenHelper and defines two tables, notifies and
 * version, whose column names come from the nested column interfaces so other code can use the
 * same constants. A single shared helper is kept in a static field. getInstance returns null until
 * init has run. The tables are created when the framework first opens a database that has no
 * schema yet.
 */
package cc.lanrolix.client.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class AppDatabase extends SQLiteOpenHelper {

	/**
	 * Column definitions for the notifies table
	 */
	public interface NotifiesColumns extends BaseColumns {
		String TABLE_NAME = "notifies";

		/**
		 * This is separate from _ID. onCreate marks it UNIQUE, so a second row with the same ident
		 * fails with a constraint conflict unless the insert asks for replace or ignore.
		 */
		String IDENT = "ident";
		String TYPE = "_type";
		String TITLE = "title";
		String SUB_TITLE = "sub_title";
		String CONTENT = "content";
		String DATA = "_data";
		String START_TIME = "start_time";
		String END_TIME = "end_time";
		String PUB_TIME = "pub_time";
		String EXPIRE = "expire";
		String FROM = "_from";
		String OWNER = "owner";
		String STATE = "_state";
		String UPDATE_TIME = "update_time";
		String CREATE_TIME = "create_time";

		/**
		 * These are values for the TYPE column. The schema does not check them, so any integer can
		 * be stored there.
		 */
		int TYPE_NOTICE = 1;
		int TYPE_MESSAGE = 2;
		int TYPE_UPGRADE = 4;

		/**
		 * These are values for the FROM column. FROM_UNKNOWN equals the column's DEFAULT 0, so a
		 * row inserted without a source reads back as unknown.
		 */
		int FROM_UNKNOWN = 0;
		int FROM_PULL_HTTP = 1;
		int FROM_PUSH_WEB_SOCKET = 2;
		int FROM_PUSH_FCM = 3;
	}

	/**
	 * Column definitions for the version table
	 */
	public interface VersionColumns extends BaseColumns {
		String TABLE_NAME = "version";

		/**
		 * onCreate declares this UNIQUE, so each version code can be stored in at most one row.
		 */
		String VERSION_CODE = "version_code";
		String VERSION_NAME = "version_name";
		String FORCE = "force";
		String TITLE = "title";
		String CONTENT = "content";
		String CONTENT_URL = "content_url";
		String FILE_URL = "file_url";
		String FILE_SHA1 = "file_sha1";
		String SOURCE = "source";
		String FILE_PATH = "file_path";
		String STATE = "_state";
		String UPDATE_TIME = "update_time";
		String CREATE_TIME = "create_time";
	}

    private static final String DATABASE_NAME = "app.db";

	/**
	 * This number is stored in the database file. Raising it makes the framework call onUpgrade
	 * for an existing file instead of onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	/** a singleton of database */
	private static AppDatabase sInstance = null;

	public static AppDatabase getInstance() {
		return sInstance;
	}

	/**
	 * Only the first call builds the helper, and later calls with any context are ignored. The
	 * second null check inside the lock stops two threads that both passed the first check from
	 * each creating a helper.
	 */
	public static void init(Context context) {
		if (sInstance == null) {
			synchronized (AppDatabase.class) {
				if (sInstance == null) {
					sInstance = new AppDatabase(context);
				}
			}
		}
	}

	private AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * IF NOT EXISTS lets these statements run again without failing. CREATE_TIME defaults to
     * SQLite's CURRENT_TIMESTAMP, a UTC text value. UPDATE_TIME has no default and stays NULL
     * until a caller writes it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + VersionColumns.TABLE_NAME + " ("
				+ VersionColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ VersionColumns.VERSION_CODE + " INTEGER"
				+ " UNIQUE, "
				+ VersionColumns.VERSION_NAME + " TEXT, "
				+ VersionColumns.FORCE + " INTEGER DEFAULT 0, "
				+ VersionColumns.TITLE + " TEXT, "
				+ VersionColumns.CONTENT + " TEXT, "
				+ VersionColumns.CONTENT_URL + " TEXT, "
				+ VersionColumns.FILE_URL + " TEXT, "
				+ VersionColumns.FILE_SHA1 + " TEXT, "
				+ VersionColumns.SOURCE + " TEXT, "
				+ VersionColumns.FILE_PATH + " TEXT, "
				+ VersionColumns.STATE + " INTEGER DEFAULT 0, "
				+ VersionColumns.UPDATE_TIME + " TIMESTAMP, "
				+ VersionColumns.CREATE_TIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + NotifiesColumns.TABLE_NAME + " ("
				+ NotifiesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ NotifiesColumns.IDENT + " TEXT"
				+ " UNIQUE, "
				+ NotifiesColumns.TYPE + " INTEGER, "
				+ NotifiesColumns.TITLE + " TEXT, "
				+ NotifiesColumns.SUB_TITLE + " TEXT, "
				+ NotifiesColumns.CONTENT + " TEXT, "
				+ NotifiesColumns.DATA + " TEXT, "
				+ NotifiesColumns.START_TIME + " INTEGER, "
				+ NotifiesColumns.END_TIME + " INTEGER, "
				+ NotifiesColumns.PUB_TIME + " INTEGER, "
				+ NotifiesColumns.EXPIRE + " INTEGER, "
				+ NotifiesColumns.FROM + " INTEGER DEFAULT 0, "
				+ NotifiesColumns.OWNER + " TEXT, "
				+ NotifiesColumns.STATE + " INTEGER DEFAULT 0, "
				+ NotifiesColumns.UPDATE_TIME + " TIMESTAMP, "
				+ NotifiesColumns.CREATE_TIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" + ")");
	}

    /**
     * The framework calls this, not onCreate, when DATABASE_VERSION is above the version stored in
     * an existing file. Schema changes for databases already on a device would have to be made
     * here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
