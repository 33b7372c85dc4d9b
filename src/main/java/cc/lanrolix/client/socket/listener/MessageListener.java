package cc.lanrolix.client.socket.listener;

/**
 * What {@link cc.lanrolix.client.socket.EventBus} tells its listeners about the exchange's socket.
 * The older view models name each event differently (onOpen / onReconnected / refresh, onMessage /
 * dispatchMessage, onError / onSocketError, onClose / onSocketClosed / onErrorCode); the bus calls
 * every name, and a listener overrides the ones it uses. Calls come on the socket's thread.
 */
public interface MessageListener {

    default void onOpen() {}

    default void onReconnected() {}

    default void refresh() {}

    default void onMessage(String message) {}

    default void dispatchMessage(String message) {}

    default void onError(int code, String message) {}

    default void onSocketError(int code, String message) {}

    default void onClose(int code) {}

    default void onSocketClosed(int code) {}

    default void onErrorCode(int code) {}
}
