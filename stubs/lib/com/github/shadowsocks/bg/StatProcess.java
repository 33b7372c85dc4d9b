/*
 * Stand-in for com.github.shadowsocks.bg.StatProcess (the thread that read the local process's
 * traffic reports from a local socket into TrafficMonitor): with no local process there is
 * nothing to read, so the thread just lives until cancel().
 */
package com.github.shadowsocks.bg;

import com.github.shadowsocks.ErrorReporter;

import java.util.concurrent.CountDownLatch;

import kotlin.jvm.functions.Function2;

public class StatProcess extends Thread {
    private final CountDownLatch cancelled = new CountDownLatch(1);

    public StatProcess(ErrorReporter logger, String path, TrafficMonitor monitor, Function2 onError) {
        super("StatProcess-" + path);
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            cancelled.await();
        } catch (InterruptedException ignored) {
            // ends the thread
        }
    }

    public void cancel() {
        cancelled.countDown();
    }
}
