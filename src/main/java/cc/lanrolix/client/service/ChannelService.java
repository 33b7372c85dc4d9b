/*
 * Keeps a websocket channel to the server while the service runs, working through the shared
 * EventBus singleton. onCreate builds the socket client once, stores it on the EventBus and
 * connects if the network is up. Network callbacks then disconnect on loss and connect again on
 * recovery, with the started flag recording that a connect has been requested. onDestroy closes a
 * connected socket, and the static stop also disconnects the EventBus after stopping the service.
 */
package cc.lanrolix.client.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import androidx.annotation.Nullable;

import cc.lanrolix.client.app.AppConfig;
import cc.lanrolix.client.data.AppPreferences;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.network.NetworkMonitor;
import cc.lanrolix.client.socket.EventBus;
import cc.lanrolix.client.socket.SocketClient;
import cc.lanrolix.client.utils.HttpClientHolder;
import cc.lanrolix.client.utils.NetworkUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * A service used to connect remote ChannelServer and receive server messages.
 */
public class ChannelService extends Service implements NetworkMonitor.NetworkListener {

    private boolean started;

    public static void start(Context context) {
        context.startService(new Intent(context, ChannelService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ChannelService.class));
        EventBus.getInstance().disconnect();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NetworkMonitor.getInstance().addListener(this);
        EventBus eventBus = EventBus.getInstance();
        // The client lives on the singleton, so it is built only the first time; a later service
        // instance reuses it, together with the URL, identity and token values captured then.
        if (eventBus.client == null) {
            OkHttpClient okHttpClient = HttpClientHolder.okHttpClient.newBuilder().connectTimeout(8L, TimeUnit.SECONDS)
                    .pingInterval(30L, TimeUnit.SECONDS).build();
            SocketClient.Builder builder = new SocketClient.Builder();
            builder.client = okHttpClient;
            builder.url = AppPreferences.getInstance().getAppWebSocketServer() + "/exchange_server?version=1.6.46&channel=" + AppConfig.channel
                    + "&language=" + AppConfig.language + "&timeZone=" + AppConfig.timeZone
                    + "&model=" + Build.BRAND + "&user_name=" + UserInfo.IdentityInfo.getInstance().getClientId()
                    + "&token=" + UserInfo.IdentityInfo.getInstance().getUserToken() + "&deviceId="
                    + AppConfig.deviceId;
            builder.autoReconnect = true;
            eventBus.client = new SocketClient(builder);
        }
        // Without a network no connect is attempted here; netAvailable connects once the monitor
        // reports the network back.
        if (NetworkUtils.isNetworkAvailable(this)) {
            started = true;
            EventBus.getInstance().connect();
        }
    }

    @Override
    public void netAvailable(boolean available) {
        if (!available) {
            EventBus eventBus = EventBus.getInstance();
            if (eventBus.client != null) {
                eventBus.client.disconnect();
            }
            return;
        }
        // Once a connect has been requested, a client that is still connected needs nothing; a
        // dropped or missing one falls through and connects again.
        if (started) {
            EventBus eventBus = EventBus.getInstance();
            if (eventBus.client != null && eventBus.client.connected) {
                return;
            }
        }
        EventBus.getInstance().connect();
        started = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkMonitor.getInstance().unregister(this);
        EventBus eventBus = EventBus.getInstance();
        if (eventBus.client != null && eventBus.client.connected) {
            SocketClient client = eventBus.client;
            if (client.webSocket != null) {
                // 1000 is the WebSocket normal-closure code.
                client.webSocket.close(1000, "close");
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
