/*
 * Shares one ConnectServiceListener and one Callback through a static holder. Both are plain
 * public fields that stay null until other code assigns them, so any use must allow for null.
 */
package cc.lanrolix.client.connection;

/** Holds the running connect service, for the screens that switch country, reconnect or disconnect through it. */
public final class ConnectServiceHolder {
    public interface ConnectServiceListener {
        void onDisconnect();

        void switchCountry(String countryCode);

        void reconnect();
    }

    /** Told when the connect service is bound and unbound. */
    public interface Callback {
        void onBind();

        void onUnbind();
    }

    private static final ConnectServiceHolder INSTANCE = new ConnectServiceHolder();

    public ConnectServiceListener service;
    public Callback callback;

    public static ConnectServiceHolder getInstance() {
        return INSTANCE;
    }
}
