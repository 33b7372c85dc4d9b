/*
 * Holds one application-wide context, built from App.instance on the first instance() call, plus
 * the objects the VPN side shares. The engine connection is created lazily with a main-thread
 * handler. At that same moment the state service subscribes to it, so state notices are followed
 * from the connection's first use. Requests and commands both go through connection(), so
 * whichever comes first creates it.
 */
package com.github.ss;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cc.lanrolix.client.App;

/**
 * The one context of the VPN side: the engine connection (created on first use), the
 * connection's config and state, the state service and the command channel.
 */
public final class ServiceContext extends ContextWrapper {
    static ConnectConfig config = ConnectConfig.globalConfig();
    private static ServiceContext instance;

    public final Controller controller = new Controller();
    /**
     * The state service gets this context before the constructor finishes and keeps it for later
     * rpc calls.
     */
    public final StateService stateService = new StateService(this);
    public final Rpc rpc = new Rpc();
    private EngineConnection connection;

    private ServiceContext(Context base) {
        super(base);
    }

    public static synchronized ServiceContext instance() {
        if (instance == null) instance = new ServiceContext(App.instance);
        return instance;
    }

    public static ServiceContext getInstance() {
        return instance();
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public ConnectConfig config() {
        return config;
    }

    public synchronized EngineConnection connection() {
        if (connection == null) {
            // Only one connection is made per instance; the method is synchronized so that two
            // first callers cannot create two connections.
            connection = new EngineConnection(this, new Handler(Looper.getMainLooper()), false);
            // Starting the state service here ties its "state.client" subscription to this single
            // connection.
            stateService.start(connection);
        }
        return connection;
    }

    /**
     * Sends an API request through the engine (the body travels in the query, the engine takes no
     * other); the answer reaches the callback on the main thread.
     */
    public void runRequest(String api, String body, EngineConnection.ResponseCallback callback) {
        // For example, api "v1/x" with body {"a":1} becomes v1/x?body=%7B%22a%22%3A1%7D and is
        // sent as POST; a null body sends the bare api as GET.
        String url = body == null ? api : api + "?body=" + Uri.encode(body);
        connection().sendSvrRequest(body == null ? "GET" : "POST", url, true, callback);
    }

    /** The request the device is built for: the params and profile of the last connect. */
    public final class Controller {
        /**
         * Read once when the Controller is made; config is static and set before any instance
         * exists, so this is always the global state.
         */
        public final ConnectConfig.State request = config.state();
    }

    /** Commands to the engine. */
    public final class Rpc {
        public void request(String cmd, String arg, EngineConnection.CmdCallback callback) {
            connection().runCmd(cmd, arg, callback);
        }
    }
}
