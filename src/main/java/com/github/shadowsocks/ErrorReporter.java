/*
 * Creates one instance lazily from App.instance on the first getInstance call. The constructor
 * reads the version name once, so info never changes afterwards. report is static and needs no
 * instance.
 */
package com.github.shadowsocks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import cc.lanrolix.client.App;

/**
 * The first VPN generation's reporter: the application context its parts work in, the pair
 * (app version, Android release) that each session report carries (StatsTracker.init), and the
 * log for errors that reach no caller (report).
 */
public final class ErrorReporter {
    private static ErrorReporter instance;

    private final Context context;
    public final Pair<String, String> info;

    private ErrorReporter(Context context) {
        this.context = context;
        String version;
        try {
            // A missing package falls back to an empty version, which is still paired with the
            // Android release.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        info = new Pair<>(version, Build.VERSION.RELEASE);
    }

    public static synchronized ErrorReporter getInstance() {
        // Being synchronized keeps two threads from creating two instances; App.instance has to be
        // set before the first call, since the constructor uses the context at once.
        if (instance == null) {
            instance = new ErrorReporter(App.instance);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public static void report(Throwable e) {
        // String.valueOf keeps a null throwable from failing the call, and the stack trace is
        // logged with the message.
        Log.e("ErrorReporter", String.valueOf(e), e);
    }
}
