package cc.lanrolix.client.utils;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient the app's HTTP and WebSocket clients are built from (newBuilder()).
 */
public final class HttpClientHolder {

    public static final OkHttpClient okHttpClient = new OkHttpClient();

    private HttpClientHolder() {
    }
}
