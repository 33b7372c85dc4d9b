package cc.lanrolix.client.app;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import cc.lanrolix.client.provider.NoticesProvider;

/** The app's messages (notices, update notes): rows of NoticesProvider's notifies table. */
public class MessageManager {
    public static final Uri CONTENT_URI = NoticesProvider.Contract.NOTICES.CONTENT_URI;

    public final ContentResolver contentResolver;

    public MessageManager(Context context) {
        contentResolver = context.getContentResolver();
    }

    /** One row of the notifies table; id is the row's once it is stored. */
    public static class Message {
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
