/*
 * Fetches update information, stores the newest version as a row in a local version table and
 * keeps that row's id in preferences so the version can be read back later. checkVersion runs the
 * fetch, saves each result through saveVersion and sends failures through handleError, so
 * subscribers get either a saved Version, a NotFoundVersionException or the original error. When
 * the context is the App, saving also inserts an upgrade message through the message provider.
 * getSavedVersion and loadVersion read the stored row back as a LocalVersion, and the nested
 * Version can be passed as a Parcelable with a fixed field order.
 */
package cc.lanrolix.client.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.IntRange;
import android.text.TextUtils;

import cc.lanrolix.client.App;
import cc.lanrolix.client.data.AppDatabase;
import cc.lanrolix.client.data.AppPreferences;
import cc.lanrolix.client.presenter.VersionPresenter;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本管理
 */

public final class VersionManager {
    /**
     * Column list for loadVersion. saveVersion also writes update_time, but it is not read back,
     * and the order here is unrelated to the parcel order.
     */
    private static final String[] COLUMNS = {
            "_id",
            "version_code",
            "version_name",
            "force",
            "title",
            "content",
            "content_url",
            "file_url",
            "file_sha1",
            "source",
            "_state"
    };

    /**
     * 应用上下文，用于读取包信息
     */
    public Context context;

    public VersionManager(Context context) {
        this.context = context;
    }

    /**
     * 查询已保存的版本信息，如果没有则返回null
     *
     * @return 返回已保存的更新信息
     */
    public final Version getSavedVersion() {
        // An id of 0 means nothing is saved. Any id with no matching row is cleared from
        // preferences, so the next call returns null without querying.
        long id = AppPreferences.getInstance().getVersionId();
        if (id == 0) {
            return null;
        }

        Version version = loadVersion(id);
        if (version == null) {
            AppPreferences.getInstance().clearVersionId();
        }

        return version;
    }

    public final Observable<Version> checkVersion() {
        // Every emitted version passes through saveVersion, and an exception thrown there becomes
        // an error of this stream that goes through handleError just like a fetch error. Example:
        // a fetched versionCode equal to the installed one throws NotFoundVersionException, which
        // handleError passes on unchanged.
        return VersionPresenter.fetchVersion().doOnNext(version -> saveVersion(version))
                .onErrorResumeNext(throwable -> {
                    return handleError(throwable);
                });
    }

    private void saveVersion(Version version) throws Exception {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // A version that matches the installed build offers nothing new, so the stored id is
        // cleared and the stream fails instead of saving.
        if (version.versionCode == packageInfo.versionCode) {
            AppPreferences.getInstance().clearVersionId();
            throw new NotFoundVersionException();
        }

        SQLiteDatabase database = AppDatabase.getInstance().getWritableDatabase();
                /* 数据库保存一份版本信息*/
        ContentValues contentValues = new ContentValues();
        contentValues.put("version_code", version.versionCode);
        contentValues.put("version_name", version.versionName);
        contentValues.put("force", version.force);
        contentValues.put("title", version.title);
        contentValues.put("content", version.content);
        contentValues.put("content_url", version.contentUrl);
        contentValues.put("file_url", version.fileUrl);
        contentValues.put("file_sha1", version.fileSha1);
        contentValues.put("source", version.source);
        contentValues.put("_state", version.state);
        contentValues.put("update_time", System.currentTimeMillis());
        // With CONFLICT_REPLACE, a row that clashes on a constraint is replaced instead of failing
        // the insert. The returned row id, or -1 on error, is stored before it is checked, and
        // getSavedVersion later clears an id that has no row.
        long id = database.insertWithOnConflict("version", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

        AppPreferences.getInstance().setVersionId(id);
        if (id <= 0) {
            throw new SQLiteReadOnlyDatabaseException();
        }

        // The upgrade message is written only when the context is the App itself, because the
        // message manager is reached through it.
        if (context instanceof App) {
            // 记录一条新Message
            App app = (App) context;
            // Built from the version's title and content, with a key such as "version_12" for
            // versionCode 12.
            MessageManager.Message message = new MessageManager.Message("version_" + version.versionCode, AppDatabase.NotifiesColumns.TYPE_UPGRADE, version.title, null, version.content, 0, 0, 0);
            ContentValues values = new ContentValues();
            values.put("owner", (String) null);
            values.put("_from", AppDatabase.NotifiesColumns.FROM_PULL_HTTP);
            values.put("ident", message.ident);
            values.put("_type", message.type);
            values.put("title", message.title);
            values.put("sub_title", message.subTitle);
            values.put("content", message.content);
            values.put("start_time", message.startTime);
            values.put("end_time", message.endTime);
            values.put("pub_time", message.pubTime);
            values.put("_data", message.data);
            values.put("expire", message.expire);
            values.put("update_time", System.currentTimeMillis());
            // The last path segment of the returned URI is parsed as the message id.
            Uri uri = app.messageManager.contentResolver.insert(MessageManager.CONTENT_URI, values);
            message.id = Long.parseLong(uri.getLastPathSegment());
        }
    }

    private static io.reactivex.ObservableSource handleError(Throwable t) throws Exception {
        // A NullPointerException is treated as meaning no version is available: the saved id is
        // cleared and subscribers get NotFoundVersionException. Every other error is passed on
        // unchanged.
        boolean notFound = t instanceof NullPointerException;
        if (notFound) {
            AppPreferences.getInstance().clearVersionId();
        }

        return Observable.error(notFound ? new NotFoundVersionException() : t);
    }

    /**
     * 从数据库读取指定id的版本信息
     *
     * @param id 目标id
     * @return 返回指定的版本信息，不存在则返回null
     */
    public final Version loadVersion(@IntRange(from = 1) long id) {
        // Reads the table that saveVersion fills and matches the single row by _id.
        SQLiteDatabase database = AppDatabase.getInstance().getWritableDatabase();
        Cursor cursor = database.query("version", COLUMNS, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Returns a LocalVersion; updateType and test are not stored, so they stay at
                    // 0 and false.
                    final Version details = new LocalVersion();
                    details.id = cursor.getLong(cursor.getColumnIndex("_id"));
                    details.versionCode = cursor.getInt(cursor.getColumnIndex("version_code"));
                    details.versionName = cursor.getString(cursor.getColumnIndex("version_name"));
                    details.title = cursor.getString(cursor.getColumnIndex("title"));
                    details.content = cursor.getString(cursor.getColumnIndex("content"));
                    details.contentUrl = cursor.getString(cursor.getColumnIndex("content_url"));
                    details.fileUrl = cursor.getString(cursor.getColumnIndex("file_url"));
                    details.fileSha1 = cursor.getString(cursor.getColumnIndex("file_sha1"));
                    details.source = cursor.getString(cursor.getColumnIndex("source"));
                    details.state = cursor.getInt(cursor.getColumnIndex("_state"));
                    // force is read as an integer, and any nonzero value means true.
                    details.force = cursor.getInt(cursor.getColumnIndex("force")) != 0;
                    return details;
                }
            }
            finally {
                // Closed in finally so the cursor is released whether or not a row was found.
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 返回版本的标识，优先使用文件sha1，没有时使用版本号
     *
     * @param version 版本信息
     * @return 版本标识
     */
    public static String getVersionKey(Version version) {
        // A null or empty sha1 falls back to the version code, so versionCode 42 gives
        // "Upgrade-42"; otherwise the sha1 string itself is the key.
        if (TextUtils.isEmpty(version.fileSha1)) {
            return "Upgrade-" + version.versionCode;
        }
        else {
            return version.fileSha1;
        }
    }

    /**
     * Signals that no newer version is available; saveVersion and handleError raise it.
     */
    public static class NotFoundVersionException extends Exception {
        public NotFoundVersionException() {
            super("Not found versions.");
        }
    }

    /**
     * Holds one update's details; the fields not marked public can only be reached from code in
     * the same package.
     */
    public static class Version implements Parcelable {
        public static final Map<String, String> extras = new HashMap<>();
        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one order
         * without the other shifts every later field. A parceled LocalVersion comes back as a
         * plain Version.
         */
        public static final Creator<Version> CREATOR = new Creator<Version>() {
            @Override
            public Version[] newArray(int size) {
                return new Version[size];
            }

            @Override
            public Version createFromParcel(Parcel parcel) {
                Version info = new Version();
                info.id = parcel.readLong();
                info.versionCode = parcel.readInt();
                info.updateType = parcel.readInt();
                info.force = parcel.readInt() == 1;
                info.test = parcel.readInt() == 1;
                info.title = parcel.readString();
                info.content = parcel.readString();
                info.contentUrl = parcel.readString();
                info.fileUrl = parcel.readString();
                info.source = parcel.readString();
                info.fileSha1 = parcel.readString();
                info.versionName = parcel.readString();
                info.state = parcel.readInt();
                return info;
            }
        };

        /**
         * 版本id
         */
        long id;

        /**
         * 版本号
         */
        public int versionCode;

        /**
         * 更新类型
         */
        int updateType;

        /**
         * 是否强制更新
         */
        boolean force;

        /**
         * 是否是测试版本
         */
        boolean test;

        /**
         * 更新的标题
         */
        public String title;

        /**
         * 更新的内容
         */
        public String content;

        /**
         * 更新内容的url
         */
        String contentUrl;

        /**
         * 更新的url
         */
        public String fileUrl;

        /**
         * 来源标识
         */
        public String source;

        /**
         * 文件的校验值
         */
        String fileSha1;

        /**
         * 版本名字
         */
        String versionName;

        /**
         * 更新状态
         */
        int state;

        /**
         * Used by CREATOR and LocalVersion, which fill in the fields themselves.
         */
        private Version() {
        }

        /**
         * id, updateType, test and state keep their defaults of 0, 0, false and 0.
         */
        public Version(int versionCode, boolean force, String title, String content, String contentUrl, String fileUrl, String source, String fileSha1, String versionName) {
            this.versionCode = versionCode;
            this.force = force;
            this.title = title;
            this.content = content;
            this.contentUrl = contentUrl;
            this.fileUrl = fileUrl;
            this.source = source;
            this.fileSha1 = fileSha1;
            this.versionName = versionName;
        }

        @Override
        public String toString() {
            return "versionCode = " + versionCode + ", updateType = " + updateType + ", force = " + force + ", test = " + test + ", source = " + source + ", filesha1 = " + fileSha1 + ", content = " + content + ", url = " + fileUrl;
        }

        @Override
        public boolean equals(Object other) {
            // null and objects that are not a Version compare unequal, because instanceof fails
            // for both.
            if (!(other instanceof Version)) {
                return false;
            }

            Version info = (Version) other;
            // id, test and contentUrl are not compared. The file check uses sha1 unless both sides
            // lack one, and then compares the file URLs: two versions with null sha1 and the same
            // fileUrl are equal, but a null sha1 against a set sha1 is not.
            return (versionCode == info.versionCode)
                    && (updateType == info.updateType)
                    && (force == info.force)
                    && (state == info.state)
                    && (TextUtils.equals(title, info.title))
                    && (TextUtils.equals(content, info.content))
                    && (TextUtils.equals(source, info.source))
                    && (TextUtils.equals(versionName, info.versionName))
                    && ((fileSha1 == null && info.fileSha1 == null) ? TextUtils.equals(fileUrl, info.fileUrl) : TextUtils.equals(fileSha1, info.fileSha1));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The write order must match createFromParcel; booleans are written as 1 or 0.
            parcel.writeLong(id);
            parcel.writeInt(versionCode);
            parcel.writeInt(updateType);
            parcel.writeInt(force ? 1 : 0);
            parcel.writeInt(test ? 1 : 0);
            parcel.writeString(title);
            parcel.writeString(content);
            parcel.writeString(contentUrl);
            parcel.writeString(fileUrl);
            parcel.writeString(source);
            parcel.writeString(fileSha1);
            parcel.writeString(versionName);
            parcel.writeInt(state);
        }
    }

    /**
     * As an inner class, it can only be created through a VersionManager instance, which is how
     * loadVersion creates it.
     */
    final class LocalVersion extends Version {

    }
}
