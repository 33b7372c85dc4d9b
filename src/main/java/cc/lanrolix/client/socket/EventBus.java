package cc.lanrolix.client.socket;

import cc.lanrolix.client.socket.listener.MessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one bus between the exchange's socket ({@link SocketClient}, set up by ChannelService) and
 * the view models that registered with it: requests go out through {@link #send}, and every open,
 * message, failure and close reaches each registered listener.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    public SocketClient client;
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(MessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(MessageListener listener) {
        listeners.remove(listener);
    }

    public void connect() {
        if (client != null) {
            client.connect(this);
        }
    }

    public void disconnect() {
        if (client != null) {
            client.disconnect();
        }
    }

    /** Sends over the socket; false when there is none. */
    public boolean send(String message) {
        return client != null && client.send(message);
    }

    void opened() {
        for (MessageListener l : listeners) {
            l.onOpen();
            l.onReconnected();
            l.refresh();
        }
    }

    void message(String text) {
        for (MessageListener l : listeners) {
            l.onMessage(text);
            l.dispatchMessage(text);
        }
    }

    void failed(int code, String message) {
        for (MessageListener l : listeners) {
            l.onError(code, message);
            l.onSocketError(code, message);
        }
    }

    void closed(int code) {
        for (MessageListener l : listeners) {
            l.onClose(code);
            l.onSocketClosed(code);
            l.onErrorCode(code);
        }
    }
}
