/*
 * Drives the VPN from the app side. connect and reconnect start ShadowsocksService with params,
 * while a binding to the same service decides when to start listening. Once bound, it subscribes
 * to traffic notices once per engine connection and keeps the figures in a static array any caller
 * can read. It also adds itself as a listener on the shared connect state, so each publish becomes
 * onStateChanged or onError for its own listener. unbind removes that state listener before the
 * binding is dropped; the traffic subscription stays in place.
 */
package com.github.ss;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.github.melvono.BaseServiceConnection;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Set;

/**
 * The app's side of ShadowsocksService: binds it, sends it connects, and tells its listener the
 * connection's status as the engine reports it. The traffic figures come from the engine's
 * "statistics.client" notices: {send rate, receive rate, sent, received}.
 */
public class ShadowsocksConnection extends BaseServiceConnection implements ConnectConfig.State.Listener {
    public interface ConnectStateListener {
        void onStateChanged(int state);

        void onError(int code, String reason);
    }

    /**
     * The field is volatile, and each notice assigns a new array instead of changing one in place,
     * so a reader always sees four figures from the same notice.
     */
    private static volatile long[] traffic;
    /**
     * The connection already subscribed to; it is read and written only under the class lock in
     * watchTraffic.
     */
    private static EngineConnection watched;
    private ConnectStateListener stateListener;

    public ShadowsocksConnection(Context context) {
        // Bind and connect use different actions on the same service class.
        super(context, new Intent(context, ShadowsocksService.class).setAction("com.github.ss.BIND"));
    }

    /** The last traffic figures, or null before the engine sent any. */
    public static long[] getTrafficStats() {
        return traffic;
    }

    private static synchronized void watchTraffic() {
        EngineConnection connection = ServiceContext.instance().connection();
        // Comparing by reference makes repeated binds subscribe only once to the same connection
        // object.
        if (watched == connection) return;
        watched = connection;
        connection.subscribeMonitor("statistics.client", 0, 0, (path, data) -> {
            // A null payload, bad JSON or a missing "remote" object leaves the previous figures as
            // they were.
            JSONObject remote = data == null ? null : parse(data);
            if (remote != null) {
                // Missing keys read as 0 through optLong; for example, {"remote":{"send":10}}
                // gives {0, 0, 10, 0}.
                traffic = new long[]{remote.optLong("sendBps"), remote.optLong("recvBps"),
                        remote.optLong("send"), remote.optLong("recv")};
            }
        });
    }

    private static JSONObject parse(String data) {
        try {
            return new JSONObject(data).optJSONObject("remote");
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    public void setStateListener(ConnectStateListener listener) {
        stateListener = listener;
    }

    @Override
    public void onServiceConnected(IBinder binder) {
        // connection() creates the engine connection if nothing has done so yet, so binding alone
        // is enough to start the traffic feed.
        watchTraffic();
        // State keeps duplicates, so each connect of the binding adds one more entry and each
        // unbind removes one; adds and removes have to stay paired.
        ServiceContext.instance().config().state().addListener(this);
    }

    @Override
    public void unbind() {
        // Removed first, so later publishes no longer reach this object.
        ServiceContext.instance().config().state().removeListener(this);
        super.unbind();
    }

    @Override
    public void onPublish(ConnectConfig.State state) {
        // Read once into a local, so a concurrent setStateListener(null) cannot clear it between
        // the null check and the call.
        ConnectStateListener l = stateListener;
        if (l == null) return;
        // 99 is the error status; every other value, including unknown ones, goes to
        // onStateChanged unchanged.
        if (state.status == 99) l.onError(state.errorCode, state.errorMessage);
        else l.onStateChanged(state.status);
    }

    public void connect(ConnectParams params) {
        // The connect travels through startService, not through the binding, so it works before
        // the binding is up; the params cross as a parcel in the intent extra.
        context.startService(new Intent(context, ShadowsocksService.class)
                .setAction("com.github.ss.CONNECT")
                .putExtra("com.github.ss.extra.PARAMS", params));
    }

    /** Connects again with the params of the last connect. */
    public void reconnect() {
        // Reads the "params" entry of the shared state bundle; when there is none, reconnect does
        // nothing.
        ConnectParams params = ServiceContext.instance().config().state().bundle().getParcelable("params");
        if (params != null) connect(params);
    }

    /** What a connect asks for: the user, the country (the engine's selection) and the apps' filter. */
    public static class ConnectParams implements Parcelable {
        public String clientId;
        public String countryCode;
        public int mode;
        public String address;
        public String token;
        public String name;
        public String host;
        public String method;
        public String entryServer;
        public String credentials;
        public String options;
        public int port;
        public String wantId;
        private ProxyAppFilter proxyAppFilter;

        public ConnectParams() {
        }

        /**
         * Reads in exactly the order writeToParcel writes; a field moved in one has to move in the
         * other, the filter included as the last entry.
         */
        protected ConnectParams(Parcel in) {
            clientId = in.readString();
            countryCode = in.readString();
            mode = in.readInt();
            address = in.readString();
            token = in.readString();
            name = in.readString();
            host = in.readString();
            method = in.readString();
            entryServer = in.readString();
            credentials = in.readString();
            options = in.readString();
            port = in.readInt();
            wantId = in.readString();
            // The filter may be null: writeParcelable writes a null marker that readParcelable
            // turns back into null.
            proxyAppFilter = in.readParcelable(ProxyAppFilter.class.getClassLoader());
        }

        /**
         * Returns the country code under the engine's name for it.
         */
        public String getSelection() {
            return countryCode;
        }

        public ProxyAppFilter getProxyAppFilter() {
            return proxyAppFilter;
        }

        public void setProxyAppFilter(ProxyAppFilter filter) {
            proxyAppFilter = filter;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(clientId);
            dest.writeString(countryCode);
            dest.writeInt(mode);
            dest.writeString(address);
            dest.writeString(token);
            dest.writeString(name);
            dest.writeString(host);
            dest.writeString(method);
            dest.writeString(entryServer);
            dest.writeString(credentials);
            dest.writeString(options);
            dest.writeInt(port);
            dest.writeString(wantId);
            dest.writeParcelable(proxyAppFilter, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ConnectParams> CREATOR = new Creator<ConnectParams>() {
            @Override
            public ConnectParams createFromParcel(Parcel in) {
                return new ConnectParams(in);
            }

            @Override
            public ConnectParams[] newArray(int size) {
                return new ConnectParams[size];
            }
        };

        /** The apps kept out of the tunnel (exclude) or the only ones let in. */
        public static class ProxyAppFilter implements Parcelable {
            /**
             * The list is final, so the filter's packages can be extended but not replaced.
             */
            public final ArrayList<String> packages = new ArrayList<>();
            public boolean exclude;

            public ProxyAppFilter() {
            }

            protected ProxyAppFilter(Parcel in) {
                // readStringList fills the existing final list instead of creating a new one.
                in.readStringList(packages);
                exclude = in.readInt() != 0;
            }

            /**
             * Adds to what is already there, duplicates included, and returns this so calls chain,
             * as in new ProxyAppFilter().withPackages(set).
             */
            public ProxyAppFilter withPackages(Set<String> pkgs) {
                packages.addAll(pkgs);
                return this;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeStringList(packages);
                dest.writeInt(exclude ? 1 : 0);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<ProxyAppFilter> CREATOR = new Creator<ProxyAppFilter>() {
                @Override
                public ProxyAppFilter createFromParcel(Parcel in) {
                    return new ProxyAppFilter(in);
                }

                @Override
                public ProxyAppFilter[] newArray(int size) {
                    return new ProxyAppFilter[size];
                }
            };
        }
    }
}
