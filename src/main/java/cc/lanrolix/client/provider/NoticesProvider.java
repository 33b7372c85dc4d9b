/*
 * Exposes one SQLite table from AppDatabase as a content provider, reached through two URI forms:
 * the whole table and the table followed by a numeric id. Each CRUD method first checks the URI
 * with checkUri and takes the table name from the first path segment. For id URIs, buildSelection
 * and buildSelectionArgs put "_id = ?" and the id in front of the caller's own filter. Insert,
 * update and delete notify observers after success. An SQLiteException is printed and turned into
 * a null or 0 result instead of being rethrown.
 */
package cc.lanrolix.client.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import androidx.annotation.NonNull;

import cc.lanrolix.client.data.AppDatabase;

import java.util.List;

public class NoticesProvider extends ContentProvider {

    /**
     * Each constant derives its match codes from its ordinal shifted left by three. NOTICES,
     * ordinal 0, gets CODE_ALL 1 and CODE_BY_ID 2, and a second constant would get 9 and 10. The
     * constructor sets the same table name for every constant.
     */
    public enum Contract {
        NOTICES;

        private final String TABLE;
        private final int CODE_BASE;
        private final int CODE_ALL;
        private final int CODE_BY_ID;
        public final Uri CONTENT_URI;
        public final String mimeTypeForOne;
        public final String mimeTypeForMany;

        Contract() {
            TABLE = "notifies";
            CODE_BASE = ordinal() << 3;
            CODE_ALL = CODE_BASE + 1;
            CODE_BY_ID = CODE_BASE + 2;
            CONTENT_URI = Uri.parse("content://cc.lanrolix.client.NoticesProvider/" + TABLE);
            // Gives "vnd.android.cursor.item/vnd.lanrolix.notifies" for one row and the
            // "vnd.android.cursor.dir" form for many.
            mimeTypeForOne = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.lanrolix." + TABLE;
            mimeTypeForMany = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.lanrolix." + TABLE;
        }
    }

    /**
     * URIs that were not registered match as NO_MATCH (-1), which equals no contract code.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("cc.lanrolix.client.NoticesProvider", Contract.NOTICES.TABLE, Contract.NOTICES.CODE_ALL);
        // "#" matches only a numeric segment, so "notifies/abc" fails checkUri.
        uriMatcher.addURI("cc.lanrolix.client.NoticesProvider", Contract.NOTICES.TABLE + "/#", Contract.NOTICES.CODE_BY_ID);
    }

    @Override
    public boolean onCreate() {
        // Sets up the AppDatabase singleton and opens it once, so getInstance works in every later
        // call.
        AppDatabase.init(getContext());
        AppDatabase.getInstance().getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Thrown outside the try, so an unknown URI reaches the caller as IllegalArgumentException
        // instead of a null result.
        checkUri(uri);

        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = AppDatabase.getInstance().getReadableDatabase();
            cursor = database.query(uri.getPathSegments().get(0),
                    projection, buildSelection(uri, selection),
                    buildSelectionArgs(uri, selectionArgs), null, null, sortOrder);

            // Cursor observers are registered for descendants, so notifications on the table URI
            // or on its child URIs tell this cursor to reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);

            return cursor;
        } catch (SQLiteException s) {
            s.printStackTrace();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            } else if (database != null && database.isOpen()) {
                database.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        checkUri(uri);
        SQLiteDatabase database = null;
        try {
            database = AppDatabase.getInstance().getWritableDatabase();
            // With CONFLICT_IGNORE a conflicting row is skipped and -1 comes back, so the returned
            // URI ends in "/-1". New row 12 gives "notifies/12".
            long rowId = database.insertWithOnConflict(uri.getPathSegments().get(0),
                    null, values, SQLiteDatabase.CONFLICT_IGNORE);
            uri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        } catch (SQLiteException s) {
            s.printStackTrace();
            if (database != null && database.isOpen()) {
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        // The default implementation calls insert once per value.
        return super.bulkInsert(uri, values);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri);
        SQLiteDatabase database = null;
        try {
            database = AppDatabase.getInstance().getWritableDatabase();
            int count = database.update(uri.getPathSegments().get(0),
                    values, buildSelection(uri, selection), buildSelectionArgs(uri, selectionArgs));
            // Observers are notified even when no row matched.
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        } catch (SQLiteException s) {
            s.printStackTrace();
            if (database != null && database.isOpen()) {
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        SQLiteDatabase database = null;
        try {
            database = AppDatabase.getInstance().getWritableDatabase();
            int count = database.delete(uri.getPathSegments().get(0),
                    buildSelection(uri, selection), buildSelectionArgs(uri, selectionArgs));
            // The negative count becomes an extra segment, so deleting 3 rows from "notifies"
            // notifies "notifies/-3". Observers of the table registered for descendants still
            // receive it.
            uri = Uri.withAppendedPath(uri, String.valueOf(-count));
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        } catch (SQLiteException s) {
            s.printStackTrace();
            if (database != null && database.isOpen()) {
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Maps the table URI to the many-rows MIME type and an id URI to the single-row type.
        int code = uriMatcher.match(uri);
        for (Contract enumeration : Contract.values()) {
            if (code == enumeration.CODE_ALL) {
                return enumeration.mimeTypeForMany;
            } else if (code == enumeration.CODE_BY_ID) {
                return enumeration.mimeTypeForOne;
            }
        }
        throw new IllegalArgumentException("unknown uri : " + uri);
    }

    private static void checkUri(Uri uri) {
        int code = uriMatcher.match(uri);
        for (Contract enumeration : Contract.values()) {
            if (code == enumeration.CODE_ALL) {
                return;
            } else if (code == enumeration.CODE_BY_ID) {
                return;
            }
        }
        throw new IllegalArgumentException("unknown uri : " + uri);
    }

    /**
     * A table URI keeps the caller's selection unchanged. For "notifies/7" with "read = 0" the
     * result is "_id = ? AND (read = 0)", and a null selection leaves just "_id = ?".
     */
    private static String buildSelection(Uri uri, String selection) {
        if (uri.getPathSegments().size() == 1) {
            return selection;
        } else {
            StringBuilder sb = new StringBuilder("_id = ?");
            if (selection == null) selection = "";
            else selection = " AND (" + selection + ")";
            sb.append(selection);
            return sb.toString();
        }
    }

    /**
     * The id goes first to match the leading "_id = ?" placeholder. "notifies/7" with {"0"}
     * becomes {"7", "0"}, and a null or empty array becomes {"7"}.
     */
    private static String[] buildSelectionArgs(Uri uri, String[] selectionArgs) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() == 1) {
            return selectionArgs;
        } else if (selectionArgs == null || selectionArgs.length == 0) {
            return new String[]{pathSegments.get(1)};
        } else {
            String[] strings = new String[selectionArgs.length + 1];
            strings[0] = pathSegments.get(1);
            System.arraycopy(selectionArgs, 0, strings, 1, selectionArgs.length);
            return strings;
        }
    }
}
