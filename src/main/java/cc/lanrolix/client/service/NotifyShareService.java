/*
 * Runs the sharing connection as a started, unbound service and mirrors its progress in a
 * foreground notification. onCreate wires everything together: it registers itself as
 * ConnectionController's ShareCallback, builds the ShareConnection, attaches stateListener, sets
 * up a traffic poller split between a worker thread and the main thread, and picks a connect
 * strategy by SDK level. The binder connecting triggers strategy.onConnect, which calls connect().
 * State changes update the notification text. Errors hand over to strategy.onRetry, which reposts
 * retryRunnable with growing delays. State 6 tears the notification down and stops the service.
 */
package cc.lanrolix.client.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import cc.lanrolix.client.App;
import cc.lanrolix.client.R;
import cc.lanrolix.client.app.AppExit;
import cc.lanrolix.client.app.AppInfo;
import cc.lanrolix.client.data.UserInfo;
import cc.lanrolix.client.connection.ConnectServiceHolder;
import cc.lanrolix.client.connection.ConnectionController;
import cc.lanrolix.client.notification.NotificationHelper;
import cc.lanrolix.client.network.NetworkMonitor;
import cc.lanrolix.client.utils.Analytics;
import cc.lanrolix.client.utils.NetworkUtils;
import cc.lanrolix.client.utils.ServiceUtils;
import cc.lanrolix.client.utils.ToastUtils;

import com.github.ss.ShareConnection;
import com.github.ss.ShareParams;
import com.github.ss.utils.PollingTask;

import java.io.IOException;
import java.util.List;

public class NotifyShareService extends Service implements ConnectionController.ShareCallback {

    private static final String TAG = "NotifyShareService";

    NotificationHelper notifier;
    ShareConnection shareConnection;
    private HandlerThread workerThread;
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Number of retries since the last state 4; it sets the backoff delay in onRetry and is reset
     * to 0 when state 4 arrives.
     */
    int retryCount = 0;
    ConnectNotifier strategy;
    PollingTask<long[]> speedMonitor;

    /**
     * -1 means no state has been seen since creation or the last onDestroy; onError and state 6
     * are ignored while it holds.
     */
    int lastState = -1;
    int shareState;
    private long startTime = 0;

    /**
     * Traffic offsets added to the cumulative counters shown in the notification; set on state 3
     * and zeroed on state 6.
     */
    long baseTx = 0, baseRx = 0;

    public static void start(Context context) {
        context.startService(new Intent(context, NotifyShareService.class));
    }


    public final void hideNotification() {
        if (notifier != null) {
            notifier.hide();
            // Passing true removes the foreground notification together with the foreground
            // status.
            stopForeground(true);
        }
    }

    public final void showNotification() {
        if (notifier != null) {
            notifier.show();
            // Foreground id 100 uses the builder that NotificationHelper holds, so show() must
            // have run first for the shown content to be current.
            startForeground(100, notifier.builder.build());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Gives speedMonitor a background looper to poll on; it is quit in onDestroy.
        workerThread = new HandlerThread("bg_thread");
        workerThread.start();
        Handler handler = new Handler(workerThread.getLooper());
        // ConnectionController calls back into onStart, onStop and getStartTime through this
        // reference until onDestroy clears it.
        ConnectionController.getInstance().shareCallback = this;

        notifier = new NotificationHelper(this, 1);


        shareConnection = new ShareConnection(App.instance) {


            @Override
            public final void onServiceConnected(IBinder service) {
                super.onServiceConnected(service);
                strategy.onConnect();
            }

            private long interval = 15 * 1000;

            // The sharing side died: shut down the app and kill its main process.
            @Override
            public final void onBinderDied() {
                super.onBinderDied();
                AppExit.exitApp();
                ActivityManager activityManager = (ActivityManager) App.instance.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                // Every running process named like the app's main process gets a shell kill -9; a
                // nonzero exit code is only printed, and System.exit then ends the current process
                // in any case.
                for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                    if (processInfo.processName.equals("cc.lanrolix.client")) {
                        String cmd = "kill -9 " + processInfo.pid + "\n";
                        Runtime runtime = Runtime.getRuntime();
                        try {
                            Process kill = runtime.exec(cmd);
                            if (kill.waitFor() != 0) {
                                System.err.println("exit value = " + kill.exitValue());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                System.exit(0);
            }
        };

        shareConnection.setStateListener(stateListener);

        speedMonitor = new PollingTask<>(mainHandler, handler);
        speedMonitor.setup(new PollingTask.TaskSource<long[]>() {
            @Override
            public
            @Size(4)
            long[] load() {
                return ShareConnection.getTrafficStats();
            }
        }, new PollingTask.TaskCallback<long[]>() {
            @Override
            public void onResult(@Nullable long[] result) {

                // A null poll result is skipped, so the notification keeps its last speeds.
                if (result != null) {
                    // The first two counters are passed as they stand; the last two are offset by
                    // the stored bases before display.
                    notifier.updateSpeed(result[0], result[1],
                            baseTx + result[2], baseRx + result[3]);
                }
            }
        });

        // SDK 20 and below use the legacy strategy, which also cycles ConnectServiceHolder's
        // callback before connecting.
        strategy = Build.VERSION.SDK_INT <= 20 ? new LegacyShareStrategy() : new ModernShareStrategy();
        startTime = System.currentTimeMillis();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // connect() runs on every start whose startId differs from the START_STICKY constant;
        // otherwise connecting waits for strategy.onConnect once the binder attaches.
        if (startId != Service.START_STICKY) {
            connect();
        }
        return START_STICKY;
    }

    final class LegacyShareStrategy extends ConnectNotifier {
        @Override
        public final void onConnect() {
            ConnectServiceHolder holder = ConnectServiceHolder.getInstance();
            // The holder is fetched again before onBind, so onBind reaches whatever instance
            // getInstance returns after onUnbind has run.
            if (holder.callback != null) {
                holder.callback.onUnbind();
            }
            holder = ConnectServiceHolder.getInstance();
            if (holder.callback != null) {
                holder.callback.onBind();
            }
            showNotification();
            if (NetworkUtils.isNetworkAvailable(App.instance)) {
                connect();
            } else {
                notifier.setStatus(getString(R.string.text_net_error));
            }
        }

        @Override
        public final void onRetry() {
            if (NetworkUtils.isNetworkAvailable(App.instance)) {
                // The delay grows by 2 s per retry and is capped at 30 s: retryCount 0 retries at
                // once, 5 waits 10 s, and 20 would give 40 s and is clamped to 30 s.
                long delay = retryCount * 2 * 1000;
                mainHandler.postDelayed(retryRunnable, delay > 30 * 1000 ? 30 * 1000 : delay);
                retryCount++;
            } else {
                // With no network nothing is rescheduled, so retries stop until something else
                // calls connect().
                ToastUtils.showToast(App.instance, getString(R.string.text_net_error));
                notifier.setStatus(getString(R.string.text_net_error));
            }
        }
    }

    final class ModernShareStrategy extends ConnectNotifier {

        @Override
        public final void onConnect() {
            // The notification is shown only when NotifyConnectService is not running.
            if (!ServiceUtils.isServiceRunning(App.instance, NotifyConnectService.class.getName()))
                showNotification();
            if (NetworkUtils.isNetworkAvailable(App.instance)) {
                connect();
            } else {
                notifier.setStatus(getString(R.string.text_net_error));
            }
        }

        @Override
        public final void onRetry() {
            if (NetworkUtils.isNetworkAvailable(App.instance)) {
                long delay = retryCount * 2 * 1000;
                mainHandler.postDelayed(retryRunnable, delay > 30 * 1000 ? 30 * 1000 : delay);
                retryCount++;
            } else {
                ToastUtils.showToast(App.instance, getString(R.string.text_net_error));
                notifier.setStatus(getString(R.string.text_net_error));
            }
        }
    }


    final void connect() {
        ShareParams param = new ShareParams();
        param.mode = 1;
        param.appInfo = AppInfo.getInfo();
        param.clientId = UserInfo.IdentityInfo.getInstance().getClientId();
        param.address = UserInfo.IdentityInfo.getInstance().getUserAddress();
        param.token = UserInfo.IdentityInfo.getInstance().getUserToken();
        // Does nothing after onDestroy has released and nulled shareConnection.
        if (shareConnection != null){
            shareConnection.startShare();
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (shareConnection != null) {
            // The listener is detached before release so teardown cannot feed state changes into a
            // service that is being destroyed.
            shareConnection.setStateListener(null);
            shareConnection.release();
            shareConnection = null;
        }
        strategy = null;

        if (mainHandler != null) {
            // Drops any pending retryRunnable so no connect() fires after destruction.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (speedMonitor != null)
            speedMonitor.stop();
        if (workerThread != null) {
            workerThread.quitSafely();
            workerThread = null;
        }
        // Restores the 'no state seen' guard for the next lifetime of the service.
        lastState = -1;
        NetworkMonitor.stop();
        NetworkMonitor.release();
        ConnectionController.getInstance().shareCallback = null;
        super.onDestroy();
    }

    private ShareConnection.StateListener stateListener = new ShareConnection.StateListener() {
        @Override
        public void onError(final int code, String error) {
            // Errors before the first state change are ignored; later ones reset the poller and
            // start a retry.
            if (lastState == -1)
                return;
            shareState = 0;
            speedMonitor.reset();
            strategy.onRetry();
        }

        @Override
        public final void onStateChanged(final int state) {
            switch (state) {
                case 2:
                    shareState = 0;
                    notifier.setStatus(getString(R.string.notify_sharing));
                    break;
                case 3:
                    shareState = 0;
                    notifier.setStatus(getString(R.string.notify_sharing));
                    // getTrafficStats may throw a NullPointerException here; in that case, or when
                    // it returns null, the method returns early and lastState is not updated.
                    long[] speed = null;
                    try {
                        speed = ShareConnection.getTrafficStats();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    if (speed == null)
                        return;
                    // Records the counters at this moment as the base that onResult adds to later
                    // readings.
                    baseTx = speed[2];
                    baseRx = speed[3];
                    break;
                case 4:
                    retryCount = 0;
                    notifier.setStatus(getString(R.string.notify_share_title));
                    Analytics.logEvent("share_ssl_success", "");
                    break;
                // The stop state: it is ignored unless a state has already been seen, and
                // otherwise clears traffic, publishes shareState to ConnectionController, drops
                // foreground and stops the service.
                case 6:
                    if (lastState == -1)
                        return;
                    baseTx = baseRx = 0;
                    speedMonitor.reset();
                    shareState = 0;
                    ConnectionController.getInstance().shareState = shareState;
                    hideNotification();
                    stopSelf();
                    break;
                case 8:
                    shareState = 0;
                    speedMonitor.reset();
                    break;
                default:
                    break;
            }
            // Reached by every state except early returns, so lastState holds the last state that
            // was fully handled.
            lastState = state;
        }
    };

    /**
     * Posted by onRetry on mainHandler, so the reconnect runs on the main thread.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    @Override
    public final void onStart() {
        showNotification();
    }

    @Override
    public final void onStop() {
        hideNotification();
    }

    @Override
    public final long getStartTime() {
        return startTime;
    }
}
