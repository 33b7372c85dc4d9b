/*
 * Wraps one ongoing, low-importance notification for one of two kinds. The constructor creates the
 * channel and a builder, show() posts it, and the update methods change the builder's title or
 * text. Those updates re-post only while the notification is shown, so values set before show()
 * appear at the first show(). cancel() and hide() remove it. The public builder is shared state,
 * so changes made to it directly appear at the next post.
 */
package cc.lanrolix.client.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Formatter;

import androidx.core.app.NotificationCompat;

import cc.lanrolix.client.R;

/**
 * The ongoing notification of the connect service (kind 0, id 101) or the share service (kind 1,
 * id 100): a title or status line, the traffic line, and a tap that opens the app.
 */
public final class NotificationHelper {
    private final Context context;
    private final NotificationManager manager;
    private final int id;
    public final NotificationCompat.Builder builder;
    /**
     * Set by show() and cleared by cancel(). It gates refresh() so that an update never brings
     * back a cancelled notification.
     */
    private boolean shown;

    public NotificationHelper(Context context, int kind) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The two kinds use different ids, so the connect and share notifications can be on screen
        // together without replacing each other.
        this.id = kind == 0 ? 101 : 100;
        String channel = kind == 0 ? "connect" : "share";
        // Notification channels exist only from API 26 on. On older systems the channel id passed
        // to the builder is ignored.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(channel,
                    context.getString(kind == 0 ? R.string.notify_connect_title : R.string.notify_share_title),
                    NotificationManager.IMPORTANCE_LOW));
        }
        // This may be null when the package has no launcher activity; the notification then has no
        // tap action.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.mipmap.icon_notif)
                .setContentTitle(context.getString(kind == 0 ? R.string.notify_connecting_title : R.string.notify_share_title))
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        // The notification id doubles as the request code, so the two kinds get distinct
        // PendingIntents. FLAG_IMMUTABLE keeps the intent from being altered by the system or by
        // other apps.
        if (open != null) builder.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE));
    }

    public void show() {
        shown = true;
        manager.notify(id, builder.build());
    }

    public void cancel() {
        shown = false;
        manager.cancel(id);
    }

    public void hide() {
        cancel();
    }

    private void refresh() {
        if (shown) manager.notify(id, builder.build());
    }

    public void updateTitle(String title) {
        builder.setContentTitle(title);
        refresh();
    }

    public void setStatus(String status) {
        updateTitle(status);
    }

    /** Send and receive rates (bytes a second) and totals (bytes). */
    public void updateTraffic(long txRate, long rxRate, long tx, long rx) {
        // The rates go through the same size formatter as the totals, so the formatter adds no
        // per-second wording. Any such unit has to come from the notify_traffic string.
        builder.setContentText(context.getString(R.string.notify_traffic,
                Formatter.formatShortFileSize(context, txRate), Formatter.formatShortFileSize(context, rxRate),
                Formatter.formatShortFileSize(context, tx), Formatter.formatShortFileSize(context, rx)));
        refresh();
    }

    public void updateSpeed(long txRate, long rxRate, long tx, long rx) {
        updateTraffic(txRate, rxRate, tx, rx);
    }
}
