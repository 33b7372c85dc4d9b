/*
 * Reads messages from a content provider and writes their read state back. getMessage looks up the
 * row for a version and returns a Message that carries this manager's ContentResolver. setRead
 * then uses that resolver to update the same row by _id.
 */
package cc.lanrolix.client.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cc.lanrolix.client.provider.NoticesProvider;

/** The app's messages (notices, update notes): rows of NoticesProvider's notifies table. */
public class MessageManager {
    public static final Uri CONTENT_URI = NoticesProvider.Contract.NOTICES.CONTENT_URI;

    public final ContentResolver contentResolver;

    public MessageManager(Context context) {
        contentResolver = context.getContentResolver();
    }

    /** The message recorded for this version (ident "version_<code>"), or null. */
    public Message getMessage(VersionManager.Version version) {
        // For versionCode 42 the selection matches ident "version_42"; if several rows share that
        // ident, only the first one the cursor yields is used.
        try (Cursor c = contentResolver.query(CONTENT_URI, null, "ident = ?",
                new String[]{"version_" + version.versionCode}, null)) {
            // try-with-resources skips close on a null cursor, so a null query result simply gives
            // null here.
            if (c == null || !c.moveToFirst()) return null;
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks a
            // column; data and expire are not read and keep their defaults.
            Message message = new Message(c.getString(c.getColumnIndexOrThrow("ident")), c.getInt(c.getColumnIndexOrThrow("_type")),
                    c.getString(c.getColumnIndexOrThrow("title")), c.getString(c.getColumnIndexOrThrow("sub_title")),
                    c.getString(c.getColumnIndexOrThrow("content")), c.getLong(c.getColumnIndexOrThrow("start_time")),
                    c.getLong(c.getColumnIndexOrThrow("end_time")), c.getLong(c.getColumnIndexOrThrow("pub_time")));
            message.id = c.getLong(c.getColumnIndexOrThrow("_id"));
            message.resolver = contentResolver;
            return message;
        }
    }

    /** One row of the notifies table; id is the row's once it is stored. */
    public static class Message {
        /**
         * Set only by getMessage in this code; setRead requires it to be set.
         */
        ContentResolver resolver;

        /** Marks the stored message read (_state 1) or unread. */
        public void setRead(boolean read) {
            ContentValues values = new ContentValues();
            values.put("_state", read ? 1 : 0);
            // Matches on the row id copied in getMessage, not on ident.
            resolver.update(CONTENT_URI, values, "_id = ?", new String[]{String.valueOf(id)});
        }

        /**
         * Stays 0 until getMessage copies the row's _id.
         */
        public long id;
        public final String ident;
        public final int type;
        public final String title;
        public final String subTitle;
        public final String content;
        public final long startTime;
        public final long endTime;
        public final long pubTime;
        public String data;
        public long expire;

        public Message(String ident, int type, String title, String subTitle, String content, long startTime, long endTime, long pubTime) {
            this.ident = ident;
            this.type = type;
            this.title = title;
            this.subTitle = subTitle;
            this.content = content;
            this.startTime = startTime;
            this.endTime = endTime;
            this.pubTime = pubTime;
        }
    }
}
