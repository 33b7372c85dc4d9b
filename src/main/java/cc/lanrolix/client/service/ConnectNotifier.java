package cc.lanrolix.client.service;

/** What a service does on its connection's turns; each does nothing unless a service's notifier says otherwise. */
abstract class ConnectNotifier {
    public void onServiceBound() {
    }

    public void onDisconnected() {
    }

    public void onError() {
    }

    public void onConnect() {
    }

    public void onRetry() {
    }
}
