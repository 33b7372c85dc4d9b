/*
 * Holds process-wide connection state in one instance. onServiceBound sets serviceBound and
 * onDisconnected clears it. shareCallback and shareState are public fields that other code reads
 * and writes directly.
 */
package cc.lanrolix.client.connection;

/** What the app knows of its connections: whether the VPN service is bound, and the share's state and handler. */
public final class ConnectionController {
    public interface ShareCallback {
        void onStart();

        void onStop();

        long getStartTime();
    }

    private static final ConnectionController INSTANCE = new ConnectionController();

    public ShareCallback shareCallback;
    public int shareState;
    public boolean serviceBound;

    public static ConnectionController getInstance() {
        return INSTANCE;
    }

    public void onServiceBound() {
        serviceBound = true;
    }

    public void onDisconnected() {
        serviceBound = false;
    }
}
