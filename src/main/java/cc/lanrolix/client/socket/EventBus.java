package cc.lanrolix.client.socket;

import cc.lanrolix.client.socket.listener.MessageListener;

import java.util.ArrayList;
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
    /**
     * Requests sent while the socket is not open (a screen asks before ChannelService has made
     * it): they go out when it opens; disconnect drops them.
     */
    private final List<String> waiting = new ArrayList<>();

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
        synchronized (waiting) {
            waiting.clear();
        }
        if (client != null) {
            client.disconnect();
        }
    }

    /** Sends over the open socket; false when it is not open (the request waits for it). */
    public boolean send(String message) {
        synchronized (waiting) {
            if (client == null || !client.connected) {
                waiting.add(message);
                return false;
            }
        }
        return client.send(message);
    }

    void opened() {
        synchronized (waiting) {
            for (String message : waiting) {
                client.send(message);
            }
            waiting.clear();
        }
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
