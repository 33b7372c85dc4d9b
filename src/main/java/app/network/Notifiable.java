/*
 * Contract for an object owning an Android Notification and its id, with teardown; Provider hands
 * one out.
 */
package app.network;

import android.app.Notification;

public interface Notifiable {
    public static interface Provider {
        Notifiable getNotifiable();
    }

    void destory();

    Integer getId();

    Notification getNotification();
}
