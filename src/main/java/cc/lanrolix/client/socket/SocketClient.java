package cc.lanrolix.client.socket;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The exchange's WebSocket on OkHttp. Events go to the {@link EventBus} that connected it; with
 * autoReconnect a socket that fails or is closed by the server is opened again after a pause,
 * until {@link #disconnect} is called.
 */
public class SocketClient {
    static final long RECONNECT_DELAY_MS = 3000;

    public volatile boolean connected;
    public volatile WebSocket webSocket;

    private final OkHttpClient client;
    private final String url;
    private final boolean autoReconnect;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventBus bus;
    private boolean stopped;

    public SocketClient(Builder builder) {
        client = builder.client;
        url = builder.url;
        autoReconnect = builder.autoReconnect;
    }

    public synchronized void connect(EventBus bus) {
        this.bus = bus;
        stopped = false;
        if (webSocket != null) {
            return;
        }
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new Listener());
    }

    public synchronized void disconnect() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
        if (webSocket != null) {
            webSocket.close(1000, "disconnect");
            webSocket = null;
        }
        connected = false;
    }

    public boolean send(String message) {
        WebSocket socket = webSocket;
        return socket != null && socket.send(message);
    }

    private synchronized void lost(WebSocket socket) {
        if (webSocket != socket) {
            return;
        }
        webSocket = null;
        connected = false;
        if (autoReconnect && !stopped) {
            handler.postDelayed(() -> {
                if (!stopped) connect(bus);
            }, RECONNECT_DELAY_MS);
        }
    }

    private final class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            // Waits for connect() to have set webSocket; a socket dropped before it opened is
            // ignored.
            synchronized (SocketClient.this) {
                if (webSocket != socket) return;
                connected = true;
            }
            bus.opened();
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            bus.message(text);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            lost(socket);
            bus.closed(code);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            lost(socket);
            bus.failed(response != null ? response.code() : -1, String.valueOf(t.getMessage()));
        }
    }

    public static class Builder {
        public OkHttpClient client;
        public String url;
        public boolean autoReconnect;
    }
}
