/*
 * Feeds the push service intents shaped as Google Play services delivers them, and lets
 * firebase-messaging's handleIntent route them. A notification message (gcm.n.e set) becomes a
 * shown notification. A data message reaches the app's own handling. A NEW_TOKEN intent stores the
 * token. Each call to service builds a new service instance, and the tests then read the
 * notification posted with id 1, the intent its tap starts, and the stored preferences. Message
 * ids must differ across tests because the library remembers ids it has already handled.
 */
package cc.lanrolix.client.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.data.AppPreferences;
import cc.lanrolix.client.fcm.MyFirebaseInstanceIDService;
import cc.lanrolix.client.home.HomeTestBase;
import cc.lanrolix.client.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The push-message service, handed messages as firebase-messaging hands them over (its handleIntent
 * with the intents Google Play services delivers): a new token, a data message, a notification message.
 */
public class PushMessageTest extends HomeTestBase {
    /**
     * The receive action Google Play services uses for messages.
     */
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    MyFirebaseInstanceIDService service() {
        // A new service instance per call, created with the messaging event intent.
        return Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.MESSAGING_EVENT")).create().get();
    }

    @Test
    public void aNotificationMessageIsShownAndItsTapOpensHomeWithTheMessage() throws Exception {
        // Logs in as guest first; the tap's intent is then checked for a user_type of 999.
        guestHome();
        service().handleIntent(new Intent(RECEIVE).putExtra("google.message_id", "m1").putExtra("from", "4711")
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Free traffic").putExtra("gcm.n.body", "Invite a friend today.")
                .putExtra("mission", "invite"));
        Notification shown = notifications().getNotification(1);
        assertEquals("Free traffic", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Invite a friend today.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Lanrolix", shown.getChannelId()); // no channel in the message: the app's name

        // Sending the content intent does what a tap does; the activity it starts is read from the
        // application's shadow.
        shown.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("invite", open.getStringExtra("mission"));
        assertEquals("m1", open.getStringExtra("google.message_id"));
        assertEquals(999, open.getIntExtra("user_type", 0));
    }

    /** Ids of their own: firebase-messaging drops a message id it has seen, in any test (its list is static). */
    @Test
    public void aSecondNotificationMessageTapsOpenWithItsOwnMessage() throws Exception {
        service().handleIntent(new Intent(RECEIVE).putExtra("google.message_id", "m4").putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", "Free traffic").putExtra("mission", "invite"));
        service().handleIntent(new Intent(RECEIVE).putExtra("google.message_id", "m5").putExtra("gcm.n.e", "1")
                .putExtra("gcm.n.title", "New servers").putExtra("mission", "signin"));
        // Both messages post under id 1, so the second replaces the first and its tap carries m5
        // and signin.
        notifications().getNotification(1).contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("m5", open.getStringExtra("google.message_id"));
        assertEquals("signin", open.getStringExtra("mission"));
    }

    @Test
    public void anUpdateSeedDataMessageSetsItsFlagAndShowsNothing() {
        assertFalse(AppPreferences.getInstance().isShouldUpdateSeed());
        // Without gcm.n.e this is a data message: only its action is handled and no notification
        // is posted.
        service().handleIntent(new Intent(RECEIVE).putExtra("google.message_id", "m2").putExtra("action", "update_seed"));
        assertTrue(AppPreferences.getInstance().isShouldUpdateSeed());
        assertNull(notifications().getNotification(1));
    }

    @Test
    public void aNewTokenIsStored() {
        // The second token overwrites the first, so only the last one is kept.
        service().handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t-1"));
        service().handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t-2"));
        assertEquals("t-2", PrefsUtils.getPrefs(app).getString("firebase_message_token"));
    }
}
