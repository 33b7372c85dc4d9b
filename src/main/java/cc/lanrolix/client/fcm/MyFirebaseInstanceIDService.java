/*
 * Receives push messages from Firebase Cloud Messaging and turns them into app state and a visible
 * notification. A refreshed registration token is saved to preferences. A data payload can raise
 * the seed-update flag in AppPreferences. A notification payload, when present, becomes a local
 * notification that opens HomeActivity with the message's extras. The send callbacks only defer to
 * the base class.
 */
package cc.lanrolix.client.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import cc.lanrolix.client.App;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.data.AppPreferences;
import cc.lanrolix.client.utils.PrefsUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stored under the fixed key "firebase_message_token"; each later refresh writes to the
        // same key.
        PrefsUtils.getPrefs(App.instance).putString("firebase_message_token", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        // The match ignores case, so "update_seed" also sets the flag. A missing action gives null
        // and simply fails the match, because the constant is the receiver of equalsIgnoreCase.
        if (data != null && "UPDATE_SEED".equalsIgnoreCase(data.get("action"))) {
            AppPreferences.getInstance().setShouldUpdateSeed(true);
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            // Falls back to the app_name string as the channel id when the payload carries none or
            // an empty one, so the builder always gets a non-empty id.
            String channel = TextUtils.isEmpty(notification.getChannelId()) ? getString(R.string.app_name) : notification.getChannelId();
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26 (O); on older versions NotificationCompat ignores
            // the channel id passed to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(channel, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtras(remoteMessage.toIntent());
            // Added after the message extras, so this fixed value overrides any user_type key the
            // payload carried.
            intent.putExtra("user_type", 999);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 1 is fixed and FLAG_UPDATE_CURRENT replaces the extras of a matching
            // pending intent, so only the latest message's extras reach HomeActivity.
            // FLAG_ONE_SHOT lets it fire once.
            PendingIntent pending = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notif = new NotificationCompat.Builder(this, channel)
                    .setSmallIcon(R.drawable.launcher)
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setAutoCancel(true)
                    .setContentIntent(pending)
                    .build();
            // The fixed id 1 makes each new notification replace the previous one instead of
            // stacking.
            manager.notify(1, notif);
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
    }
}
