/*
 * Each schedule call posts the task once, 5000 ms later, and does not repeat it. While the ticker
 * is stopped, schedule drops the task instead of queueing it, and start on its own runs nothing.
 */
package com.github.shadowsocks.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs scheduled tasks on the main thread at the next tick (every INTERVAL ms) while it is
 * started; stop() drops what is scheduled.
 */
public final class Ticker {
    static final long INTERVAL = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void schedule(Runnable task) {
        if (started) {
            handler.postDelayed(task, INTERVAL);
        }
    }
}
