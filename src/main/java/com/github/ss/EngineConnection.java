/*
 * Bridges Java code and a native engine that lives on its own thread, named "engine". The
 * constructor gathers package, directory and device details, creates the native engine on that
 * thread and then blocks there in runEngine until the engine loop ends. Other threads hand work to
 * the engine by queuing Runnables in pendingTasks; enqueueRunnable wakes the engine through
 * tickRunnable, and the native side drains the queue by calling scheduleRunnable. Results travel
 * back the other way: native code calls scheduleSvrResponse, Monitor.notify and the device
 * enable/disable hooks, and each result is posted to the Handler, so callbacks and the
 * pendingResponses map are touched only on the handler's thread.
 */
package com.github.ss;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.Settings;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.github.ss.model.ServerProfile;
import com.github.ss.vpn.tun.TunBuilder;
import com.github.ss.vpn.tun.config.TunConfig;
import com.github.ss.utils.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@SuppressWarnings("unused")  // Used by native code.
public class EngineConnection {
    static {
        // Loads the library behind every native method below; if it cannot be loaded, class
        // initialization fails and no EngineConnection can be built.
        System.loadLibrary("sfox_consol");
    }

    // 数据
    ServiceContext service;
    VpnService vpnService;
    Handler handler;
    @Keep public long jniEngineObj;
    private DnsRetriever dnsRetriever;

    // 运行控制
    private boolean ready;
    private Thread engineThread;
    /**
     * A Vector because tasks are added from caller threads while the engine thread removes and
     * runs them.
     */
    private final Vector<Runnable> pendingTasks;   // 待执行的cmd, taskX
    /**
     * Volatile so writes made on the engine thread are seen by threads calling enqueueRunnable;
     * while it is false, new tasks are only queued and the engine is not woken.
     */
    volatile boolean engineRunning; // 已经进入run状态，可以正常接收taskX
    /**
     * Owned here between startDeviceEnable and startDeviceDisable, and both of them touch it only
     * on the handler thread.
     */
    private ParcelFileDescriptor tunFd;

    // 请求、应答控制
    int serial;
    /**
     * Read and written only inside handler posts, so the plain HashMap is never touched from the
     * engine thread.
     */
    final Map<Integer, ResponseCallback> pendingResponses;

    // 回调控制
    final List<Monitor> monitors;

    /**
     * Callbacks to be called on main thread.
     */
    public interface ResponseCallback {
        void onResponse(ResponseError error, String body, String mime);
    }

    interface SubscribeCallback {
        void onNotify(@NonNull String path, String data);
    }

    public interface CmdCallback {
        void onResult(String data);
    }

    // Response Error
    public static final class ResponseError {
        /**
         * For errors from native code this is rsp_type; the locally built url-format error uses
         * kind 0.
         */
        public final int kind;
        public final int code;
        public final String message;

        public ResponseError(int kind, int code, String message) {
            this.kind = kind;
            this.code = code;
            this.message = message;
        }
    }

    public EngineConnection(ServiceContext svc, Handler handler, boolean debugEnabled) {
        this.service = svc;
        this.handler = handler;
        ready = true;
        engineRunning = false;
        monitors = new ArrayList<>();
        pendingTasks = new Vector<>();
        serial = 0;
        pendingResponses = new HashMap<>();
        jniEngineObj = 0;

        // Created and installed before the engine thread is started.
        dnsRetriever = new DnsRetriever(svc.getBaseContext());
        dnsRetriever.install();

        // The whole engine lifetime runs on this thread: create, run until the loop exits, then
        // destroy.
        engineThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Context ctx = service.getBaseContext();
                PackageManager pm = ctx.getPackageManager();
                String pkg_name = ctx.getPackageName();
                PackageInfo pkginfo;
                try {
                    pkginfo = pm.getPackageInfo(pkg_name, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // If the app's own package is not found, the thread ends here, before
                    // createEngine, so engineRunning never becomes true and queued tasks are never
                    // run.
                    throw new RuntimeException();
                }
                // Decide where is the cache dir and files dir.
                File cachedir = ctx.getExternalCacheDir();
                // The external cache can be null or missing; the internal cache directory is used
                // instead.
                if (cachedir == null || !cachedir.exists()) {
                    cachedir = ctx.getCacheDir();
                }
                AssetManager am = ctx.getAssets();
                String cache_path = cachedir.getAbsolutePath();
                String files_path = service.getAppContext().getFilesDir().getAbsolutePath();
                String name = ctx.getResources().getString(pkginfo.applicationInfo.labelRes);
                @SuppressWarnings("AccessStaticViaInstance")
                String channel_id = service.config.channelId;
                String version_name = pkginfo.versionName;
                String installer_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                String os_version = "" + Build.VERSION.SDK_INT;
                String lang = DeviceInfo.getLanguage(service.getBaseContext());
                String country = DeviceInfo.getCountry(service.getBaseContext());
                String setting_profile = DeviceInfo.getSettingProfile(service.getBaseContext());
                createEngine(debugEnabled, am, cache_path, files_path, "26.26.26.2:53", name,
                        channel_id, pkg_name, version_name, installer_id, os_version,
                        (String) EngineConfig.create(lang, country, setting_profile).first);

                // Set before the first tick so tasks queued before start-up are flushed now, and
                // later enqueues wake the engine themselves.
                engineRunning = true;
                tickRunnable();
                runEngine();
                // Cleared before destroying, so enqueues after the loop ends only queue and no
                // longer call tickRunnable.
                engineRunning = false;
                destoryEngine();
            }
        }, "engine");
        engineThread.start();
    }

    /**
     * TunBuilder.establish receives this value in startDeviceEnable, so it must be set before
     * native code asks for the device.
     */
    final void setVpnService(VpnService vpn) {
        vpnService = vpn;
    }

    public final void runCmd(@NonNull final String cmd, final String arg, final CmdCallback callback) {
        enqueueRunnable(new Runnable() {
            @Override
            public void run() {
                // Runs on whichever thread drains the queue; the result is posted to the handler,
                // and it is dropped when callback is null.
                final String res = executeCmd(cmd, arg);
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(res);
                        }
                    });
                }
            }
        });

    }

    public final void subscribeMonitor(@NonNull final String path, final int kind, final int vpn_count,
            @NonNull final SubscribeCallback callback) {
        enqueueRunnable(new Runnable() {
            @Override
            public void run() {
                Monitor monitor = new Monitor(path, callback);
                // A returned serial of 0 means the subscription was not made, so that monitor is
                // discarded; accepted ones stay in monitors, which keeps a Java reference to each.
                monitor.serial = subscribe(path, monitor, true, kind, vpn_count);
                if (monitor.serial != 0) {
                    monitors.add(monitor);
                }
            }
        });
    }

    final void sendSvrRequest(final String method, final String url, final boolean secure,
            final ResponseCallback callback) {
        // Incremented on the caller's thread before any posting, so the first request gets serial
        // 1.
        final int serial = ++this.serial;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stored on the handler thread before the request is queued; deliverResponse also
                // posts to this handler, so a reply cannot look up the serial before it is stored.
                pendingResponses.put(serial, callback);
                enqueueRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // secure is passed into the recurred parameter with a timeout argument of
                        // 10000; any non-zero return is reported as kind 0, code 4, "url-format"
                        // for this serial, with null body and mime.
                        final int res = doSendSvrRequest(serial, method, url, 1000 * 10, secure);
                        if (res != 0) {
                            final ResponseError error = new ResponseError(0, 4, "url-format");
                            deliverResponse(serial, error, null, null);
                        }
                    }
                });
            }
        });
    }

    final void logOperation(final String category, final String action, final String target,
            final int level, final String message, final int index, final int total,
            final String tag, final String source, final String detail, final boolean sampled) {
        enqueueRunnable(new Runnable() {
            @Override
            public void run() {
                // Arguments go to doLogOperation in the same order, although the native parameter
                // names differ.
                doLogOperation(category, action, target, level, message, index, total,
                        tag, source, detail, sampled);
            }
        });
    }

    final void enqueueRunnable(Runnable r) {
        pendingTasks.add(r);
        // While engineRunning is false the task only waits; tasks queued before start-up are
        // flushed by the tick the engine thread issues itself.
        if (engineRunning) {
            tickRunnable();
        }
    }

    final void deliverResponse(final int xid, final ResponseError error, final String text,
            final String mime) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The entry is removed on first use, so each serial answers at most once. Later
                // replies are dropped.
                ResponseCallback callback = pendingResponses.get(xid);
                if (callback != null) {
                    pendingResponses.remove(xid);
                    callback.onResponse(error, text, mime);
                }
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Callbacks from native
    @Keep
    public void scheduleSvrResponse(final int serial, int rsp_type, int retcode, final String ret_msg,
            final String text, final String mime) {
        // retcode 0 delivers body and mime with a null error; any other value builds the error
        // from rsp_type, retcode and ret_msg, drops the body and still passes mime.
        if (retcode == 0) {
            deliverResponse(serial, null, text, mime);
        } else {
            final ResponseError error = new ResponseError(rsp_type, retcode, ret_msg);
            deliverResponse(serial, error, null, mime);
        }
    }

    @Keep
    public void scheduleRunnable() {
        // Drains in FIFO order on the calling thread; tasks added while draining are picked up by
        // the same loop.
        while (!pendingTasks.isEmpty()) {
            Runnable r = pendingTasks.firstElement();
            // A null entry ends this pass and is left at the head of the queue.
            if (r == null) {
                break;
            }
            // Removed before running, so a task that throws is not run again; remove takes the
            // first equal element, which is this head entry.
            pendingTasks.remove(r);
            try {
                // Exceptions are swallowed so one failing task does not stop the rest of the
                // queue.
                r.run();
            } catch (Exception e) {
            }
        }
    }

    class Monitor {
        String topic;
        SubscribeCallback callback;
        /**
         * Serial returned by subscribe; 0 until subscribeMonitor stores it.
         */
        int serial;

        Monitor(String topic, SubscribeCallback callback) {
            this.topic = topic;
            this.callback = callback;
            serial = 0;
        }

        /**
         * Called from native code on its own thread; callback is checked again inside the post
         * because the field may change before the handler runs it.
         */
        @Keep
        public void notify(final String data) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onNotify(topic, data);
                        }
                    }
                });
            }
        }
    }

    @Keep
    public void startDeviceEnable() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both the server profile and, on failure, the connect params are read from this
                // one bundle.
                Bundle data = service.controller.request.toBundle();

                ServerProfile profile = data.getParcelable("profile");
                try {
                    final TunConfig config = TunBuilder.establish(vpnService, profile);
                    // The descriptor is moved out of config, so only tunFd holds it and
                    // startDeviceDisable closes it.
                    tunFd = config.fd;
                    config.fd = null;
                    enqueueRunnable(new Runnable() {
                        @Override
                        public void run() {
                            setDeviceEnableComplete(config.retcode, 1500,
                                    "26.26.26.1", config.ipv4Dns, "fdfe:dcba:9876::1",
                                    config.ipv6Dns, config.apps);
                        }
                    });
                } catch (IllegalStateException illegal) {
                    // On IllegalStateException native code gets retcode -1, MTU 0 and null values,
                    // and the service is started again with FORCE_PERMISSION set and the same
                    // params.
                    enqueueRunnable(new Runnable() {
                        @Override
                        public void run() {
                            setDeviceEnableComplete(-1, 0,
                                    null, null, null,
                                    null, null);
                        }
                    });
                    Context c = service.getBaseContext();
                    Intent intent = new Intent(c, ShadowsocksService.class)
                            .setAction("com.github.ss.CONNECT")
                            .putExtra("com.github.ss.extra.FORCE_PERMISSION", true)
                            .putExtra("com.github.ss.extra.PARAMS",
                                    (Parcelable) data.getParcelable("params"));
                    c.startService(intent);
                }
            }
        });
    }

    private native void setDeviceEnableComplete(int retcode, int mtu, String ipv4_addr, String ipv4_dns,
            String ipv6_addr, String ipv6_dns, String apps);

    @Keep
    public void startDeviceDisable() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler thread, the same one that set tunFd; a failed close is only
                // logged and the field is still cleared.
                if (tunFd != null) {
                    try {
                        tunFd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    tunFd = null;
                }

                // Completion is queued only after the descriptor is closed, so native code hears
                // of it once the tun is released.
                enqueueRunnable(new Runnable() {
                    @Override
                    public void run() {
                        setDeviceDisableComplete();
                    }
                });
            }
        });
    }

    native void setDeviceDisableComplete();

    //////////////////////////////////////////////////////////////////////////////////////////
    // Calls into native
    // 创建和销毁Engine对象
    native int createEngine(boolean debug_mode,
            Object assets,
            String cache_path,
            String files_path,
            String dns_dummy,
            String os_name,
            String channel_id,
            String pkg_name,
            String version_name,
            String installer_id,
            String os_version,
            String engconfig_json);

    native void destoryEngine();

    // engine的运行, 在这个函数内部包含一个循环, engine直到这个函数退出才结束
    native void runEngine();

    // 唤醒engine, 执行待执行的任务
    native void tickRunnable();

    // 执行一条命令，结果直接返回
    native String executeCmd(String cmd, String json);

    // 发请求，结果将通过scheduleSvrResponse返回
    native int doSendSvrRequest(int serial, String method, String path, int timeout, boolean recurred);

    // 订阅，结果通过Monitor.notify()返回
    native int subscribe(String path, Object monitor, boolean immedate_callback, int kind, int vpn_count);

    native void doLogOperation(String op, String target, String rsurl,
            int status, String grp, int count, int ok,
            String src, String tip, String cls, boolean at_mem);
}
