/*
 * Runs the VPN connection as a started service: it binds a ShadowsocksConnection, connects with
 * the chosen country and the user's identity, and shows a foreground notification once the
 * connection service is bound. State callbacks drive a traffic poller, notification titles and
 * self-stop, while a separate path handles country switching through the switchingCountry flag.
 * The poller's source adds each change in the traffic counters to a per-user TrafficDao record,
 * and its callback shows the counters in the notification. While alive, the service is stored as
 * the ConnectServiceHolder's service and answers its disconnect, country switch and reconnect
 * calls.
 */
package cc.lanrolix.client.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import cc.lanrolix.client.App;
import cc.lanrolix.client.R;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.data.source.TrafficEntity;
import cc.lanrolix.client.data.source.local.AppDataBase;
import cc.lanrolix.client.data.source.local.TrafficDao;
import cc.lanrolix.client.connection.ConnectServiceHolder;
import cc.lanrolix.client.connection.ConnectionController;
import cc.lanrolix.client.notification.NotificationHelper;
import cc.lanrolix.client.utils.Analytics;
import cc.lanrolix.client.utils.PrefsUtils;

import com.github.melvono.BaseServiceConnection;
import com.github.ss.Core;
import com.github.ss.ShadowsocksConnection;
import com.github.ss.ShadowsocksService;
import com.github.ss.utils.PollingTask;

import java.util.Arrays;
import java.util.Set;

/**
 * 通知服务，实现VPN连接到保持连接的功能
 */
public class NotifyConnectService extends Service implements ConnectServiceHolder.ConnectServiceListener {
    private static final String TAG = "NotifyConnectService";

    // background thread used for traffic polling
    private HandlerThread workerThread;
    /**
     * Handler on workerThread's looper, created in onCreate and given to the traffic poller.
     */
    private Handler workerHandler;
    /**
     * Main-thread handler, also given to the poller; onDestroy clears its queue and sets it to
     * null.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    ShadowsocksConnection vpnConnection;
    NotificationHelper notificationHelper;
    ConnectNotifier notifier;

    PollingTask<long[]> trafficPoller;

    /**
     * Set by a state 3 or 2 callback; until then errors and state 4 are ignored instead of
     * stopping the service.
     */
    boolean connected;
    /**
     * While true, state changes go to updateByStateForSwitchCountry instead of updateByState;
     * cleared by a state 2 callback during a switch or by an empty switch request.
     */
    boolean switchingCountry;
    String countryCode;
    /**
     * Counter values seen on the previous poll, used to turn running counters into per-poll
     * increments; set back to 0 whenever the poller is reset.
     */
    long lastTxBytes;
    long lastRxBytes;
    /**
     * Counter values captured on state 6 and added to each reading shown in the notification.
     */
    long baseTxBytes = 0;
    long baseRxBytes = 0;
    TrafficDao trafficDao;

    /**
     * onStartCommand reads this extra and connects with it; start without it only creates the
     * service and binds the connection.
     */
    public static void startWithCountry(Context context, String countryCode) {
        Intent intent = new Intent(context, NotifyConnectService.class);
        intent.putExtra("country_code", countryCode);
        context.startService(intent);
    }

    public static void start(Context context) {
        context.startService(new Intent(context, NotifyConnectService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectServiceHolder.getInstance().service = this;
        workerThread = new HandlerThread("bg_connectService");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        notificationHelper = new NotificationHelper(this, 0);
        // API 20 and lower get LegacyNotifier, which overrides only onServiceBound; newer versions
        // also forward disconnect and error to ConnectionController.
        notifier = Build.VERSION.SDK_INT <= 20 ? new LegacyNotifier() : new ModernNotifier();
        trafficDao = AppDataBase.getInstance().trafficDao();
        // Resetting the poller also zeroes the last-seen counters, so the first poll after a reset
        // records the whole counter value as new traffic.
        trafficPoller = new PollingTask<long[]>(mainHandler, workerHandler) {
            @Override
            public void reset() {
                lastTxBytes = 0;
                lastRxBytes = 0;
                super.reset();
            }
        };
        trafficPoller.setCallbacks(new PollingTask.TaskSource<long[]>() {
                                               @Override
                                               public long[] poll() {
                                                   long[] traffic = ShadowsocksConnection.getTrafficStats();
                                                   if (traffic != null) {
                                                       try {
                                                           String id = UserInfo.IdentityInfo.getInstance().getClientId();
                                                           String info = "update: ";

                                                           // A row for the client id is created on first use so
                                                           // that incrementTraffic has a record to update.
                                                           if (trafficDao.hasUser(id) <= 0) {
                                                               TrafficEntity userTraffic = new TrafficEntity();
                                                               userTraffic.setUsername(id);
                                                               long result = trafficDao.addUser(userTraffic);
                                                               info += "addTraffic " + id + " >> " + result + ", ";
                                                           }

                                                           info += Arrays.toString(traffic);

                                                           // Example: with lastTxBytes 1000 and traffic[2]
                                                           // 1500, 500 bytes are added; a reading equal to the
                                                           // last one adds nothing and skips the database
                                                           // write.
                                                           long txBytes = traffic[2] - lastTxBytes;
                                                           long rxBytes = traffic[3] - lastRxBytes;

                                                           if (txBytes != 0 || rxBytes != 0) {

                                                               int result = trafficDao.incrementTraffic(id, txBytes, rxBytes);
                                                               info += ", increment " + (result > 0 ? id : "0") + " << " + txBytes + ", " + rxBytes;
                                                           }

                                                           // These are reached only when no exception was
                                                           // thrown; otherwise they keep their old values, so
                                                           // the next poll's difference also covers this one.
                                                           lastTxBytes = traffic[2];
                                                           lastRxBytes = traffic[3];

                                                       } catch (Exception ignored) {
                                                       }
                                                   }

                                                   // The reading is returned even when recording fails
                                                   // or is skipped, so the notification can still show
                                                   // it.
                                                   return traffic;
                                               }
                                           },
                new PollingTask.TaskCallback<long[]>() {
                    @Override
                    public void onResult(long[] traffic) {
                        if (traffic != null) {
                            // Adds the state-6 base to indices 2 and 3 before display; indices 0
                            // and 1 are shown as read.
                            notificationHelper.updateTraffic(traffic[0], traffic[1],
                                    baseTxBytes + traffic[2], baseRxBytes + traffic[3]);
                        }
                    }
                }

        );

        // The onServiceConnected override lets the notifier put up the foreground notification
        // once the binder arrives.
        vpnConnection = new ShadowsocksConnection(App.instance) {
            private long timeoutMs = 15000;

            @Override
            public void onServiceConnected(IBinder binder) {
                super.onServiceConnected(binder);
                notifier.onServiceBound();
            }

            @Override
            public void onServiceStopped() {
                super.onServiceStopped();
            }
        };
        // stateListener is a field initialiser, so it already exists when it is set here after
        // binding.
        vpnConnection.bind();
        vpnConnection.setStateListener(stateListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a non-empty country code starts a connection; START_NOT_STICKY means the system
        // does not recreate the service after killing it unless it is started again.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("country_code"))) {
            countryCode = intent.getStringExtra("country_code");
            connect(countryCode);
        }
        return START_NOT_STICKY;
    }

    private void clearNotification() {
        if (notificationHelper != null) {
            notificationHelper.cancel();
            // Drops the foreground state as well as the notification that the notifier put up with
            // startForeground.
            stopForeground(true);
        }
    }

    void connect(String countryCode) {
        ShadowsocksConnection.ConnectParams params = new ShadowsocksConnection.ConnectParams();
        params.clientId = UserInfo.IdentityInfo.getInstance().getClientId();
        params.countryCode = countryCode;
        params.mode = 3;
        params.address = UserInfo.IdentityInfo.getInstance().getUserAddress();
        params.token = UserInfo.IdentityInfo.getInstance().getUserToken();

        Set<String> notProxyApps = PrefsUtils.getPrefs(App.instance).getStringSet("not_proxy_app");

        // An empty not_proxy_app set leaves params without an app filter; otherwise the listed
        // packages are excluded from the proxy.
        if (notProxyApps.size() != 0) {
            ShadowsocksConnection.ConnectParams.ProxyAppFilter appFilter =
                    new ShadowsocksConnection.ConnectParams.ProxyAppFilter().withPackages(notProxyApps);
            appFilter.exclude = true;
            params.setProxyAppFilter(appFilter);
        }
        if (vpnConnection != null) {
            vpnConnection.connect(params);
        }
    }

    @Override
    public void onDestroy() {
        // The poller is stopped before the worker thread quits, since it was given that thread's
        // handler; the holder's reference is cleared last.
        if (trafficPoller != null) {
            trafficPoller.reset();
            trafficPoller.stop();
        }
        clearNotification();
        if (vpnConnection != null) {
            vpnConnection.unbind();
            vpnConnection.setStateListener(null);
            vpnConnection = null;
        }
        if (workerThread != null) {
            workerThread.quitSafely();
            workerThread = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        ConnectServiceHolder.getInstance().service = null;
        super.onDestroy();
    }

    @Override
    public final void onDisconnect() {
        clearNotification();
    }

    @Override
    public final void switchCountry(String countryCode) {
        // An empty code cancels any pending switch state and leaves countryCode unchanged.
        if (TextUtils.isEmpty(countryCode)) {
            switchingCountry = false;
            return;
        }
        ShadowsocksConnection.ConnectParams params = new ShadowsocksConnection.ConnectParams();
        params.countryCode = countryCode;
        BaseServiceConnection connection = vpnConnection;
        // The running service's current parameters are read from the stored params bundle so their
        // country code can be compared.
        ShadowsocksConnection.ConnectParams current =
                Core.getInstance().dataStore.paramsStore.getBundle().getParcelable("params");
        // ask the running service to switch only when the country actually changes
        if (current != null && params.countryCode != null && !TextUtils.equals(params.countryCode, current.countryCode)) {
            // With no stored params, or the same country, no CHANGE request is sent, though
            // countryCode is still updated below.
            switchingCountry = true;
            // The switch goes to ShadowsocksService as a CHANGE action carrying the new code;
            // later state callbacks are routed to the switch handler.
            connection.context.startService(new Intent(connection.context, ShadowsocksService.class)
                    .setAction("com.github.ss.CHANGE")
                    .putExtra("Params.obtainId", params.countryCode));
        }
        this.countryCode = countryCode;
    }

    @Override
    public void reconnect() {
        if (vpnConnection != null) {
            vpnConnection.reconnect();
        }
    }

    private ShadowsocksConnection.ConnectStateListener stateListener = new ShadowsocksConnection.ConnectStateListener() {
        @Override
        public void onStateChanged(int state) {
            // Polling starts half a second after state 2 and is reset on state 4, before the
            // dispatch below, so both the normal and the switch path get this handling.
            switch (state) {
                case 2:
                    trafficPoller.startDelayed(500);
                    Analytics.logEvent("connect_ssl_success", "");
                    break;
                case 4:
                    trafficPoller.reset();
                    break;
            }

            if (switchingCountry) {
                updateByStateForSwitchCountry(state);
                return;
            }

            updateByState(state);
        }

        @Override
        public void onError(int code, String reason) {
            // Errors before any state 2 or 3 callback are ignored; after one, polling resets, the
            // notifier is told and the service stops itself.
            if (!connected) {
                return;
            }
            trafficPoller.reset();
            notifier.onError();
            stopSelf();
        }
    };

    /**
     * States 3 and 2 mark the service connected with different titles, 4 stops it only after a
     * connection, and 6 captures the base counters; any other state, including 1, changes nothing.
     */
    private void updateByState(int state) {
        switch (state) {
            case 3:
                connected = true;
                if (notificationHelper != null) {
                    notificationHelper.updateTitle(getString(R.string.notify_connecting_title));
                }
                break;
            case 1:
                break;
            case 2:
                connected = true;
                if (notificationHelper != null) {
                    notificationHelper.updateTitle(getString(R.string.notify_connect_title));
                }
                break;
            case 4:
                if (connected) {
                    notifier.onDisconnected();
                    stopSelf();
                }
                break;
            case 6:
                // Example: if state 6 reads 2048 at index 2, later notifications show 2048 plus
                // each polled index-2 value.
                long[] initial = ShadowsocksConnection.getTrafficStats();
                if (initial != null) {
                    baseTxBytes = initial[2];
                    baseRxBytes = initial[3];
                }
                break;
        }
    }

    /**
     * During a switch, state 4 after a connection reconnects with the new country instead of
     * stopping, state 2 ends the switch, and state 3 marks connected without changing the title.
     */
    private void updateByStateForSwitchCountry(int state) {
        switch (state) {
            case 3:
                connected = true;
                break;
            case 4:
                if (connected) {
                    connect(countryCode);
                }
                break;
            case 2:
                connected = true;
                switchingCountry = false;
                if (notificationHelper != null) {
                    notificationHelper.updateTitle(getString(R.string.notify_connect_title));
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Used on API 20 and lower; it overrides only onServiceBound, so disconnect and error fall to
     * ConnectNotifier's own handling.
     */
    @SuppressWarnings("deprecation")
    final class LegacyNotifier extends ConnectNotifier {
        @Override
        public void onServiceBound() {
            ConnectionController.getInstance().onServiceBound();

            if (notificationHelper != null) {
                notificationHelper.show();
                // Both notifiers show the helper first, then make the service foreground with id
                // 101 and the helper's built notification.
                startForeground(101, notificationHelper.builder.build());
            }
        }
    }

    @TargetApi(21)
    final class ModernNotifier extends ConnectNotifier {
        @Override
        public void onServiceBound() {
            ConnectionController.getInstance().onServiceBound();
            if (notificationHelper != null) {
                notificationHelper.show();
                startForeground(101, notificationHelper.builder.build());
            }
        }

        @Override
        public void onDisconnected() {
            ConnectionController.getInstance().onDisconnected();
        }

        @Override
        public void onError() {
            ConnectionController.getInstance().onDisconnected();
        }
    }
}
