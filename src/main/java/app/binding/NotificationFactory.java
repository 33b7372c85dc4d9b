/*
 * Supplies the network layer's notifications by building a new TraficNotification bound to the app
 * on each getNotifiable call.
 */
package app.binding;

import app.network.Notifiable;

import cc.lanrolix.client.App;
import cc.lanrolix.client.notify.TraficNotification;

public final class NotificationFactory implements Notifiable.Provider {
    public final App app;

    @Override
    public Notifiable getNotifiable() {
        return new TraficNotification(this.app);
    }

    public NotificationFactory(App app) {
        this.app = app;
    }
}
