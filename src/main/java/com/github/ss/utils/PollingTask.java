/*
 * Runs a repeating poll loop on handlers: schedule posts a runnable to the work handler, which
 * loads a sample, posts it to the result handler, then reposts itself every INTERVAL_MS. A
 * generation counter, shared by both runnables, ties each loop to the schedule call that started
 * it, so reset or a newer schedule ends older loops at their next step. setup or setCallbacks must
 * come before schedule, which otherwise does nothing.
 */
package com.github.ss.utils;

import android.os.Handler;

/**
 * Polls a source at a fixed interval and hands each result to a callback on the result handler.
 * The source runs on the work handler (the result handler when only one is given).
 *
 * The older services use it under three forms: {@code (Handler, Handler)} + {@code setCallbacks}
 * + {@code startDelayed} (NotifyConnectService), {@code setup} with {@code load} (NotifyShareService),
 * {@code (Handler)} + {@code setup} + {@code schedule} (UpgradeService). They are the same calls
 * under two names.
 */
public class PollingTask<T> {

    /** Time between two polls once polling runs. */
    public static final long INTERVAL_MS = 1000L;

    /** Gives one sample. The older callers name it {@code load} or {@code poll}: override either. */
    public abstract static class TaskSource<T> {
        /**
         * load defers to poll, and the default poll gives null, so a subclass overriding neither
         * delivers null on every tick.
         */
        public T load() {
            return poll();
        }

        public T poll() {
            return null;
        }
    }

    public interface TaskCallback<T> {
        void onResult(T result);
    }

    private final Handler resultHandler;
    private final Handler workHandler;
    private TaskSource<T> source;
    private TaskCallback<T> callback;
    /** Raised by every reset, so a sample taken before it is not delivered after it. */
    private volatile int generation;
    private boolean stopped;

    public PollingTask(Handler handler) {
        this(handler, handler);
    }

    public PollingTask(Handler resultHandler, Handler workHandler) {
        this.resultHandler = resultHandler;
        this.workHandler = workHandler;
    }

    public void setup(TaskSource<T> source, TaskCallback<T> callback) {
        this.source = source;
        this.callback = callback;
    }

    public void setCallbacks(TaskSource<T> source, TaskCallback<T> callback) {
        setup(source, callback);
    }

    /** Polls after {@code delayMs}, then every {@link #INTERVAL_MS}; a running poll starts over. */
    public void schedule(long delayMs) {
        if (stopped || source == null) {
            return;
        }
        // Each call raises the generation and captures the new value, which identifies this loop.
        final int run = ++generation;
        workHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An older loop sees a newer generation and returns without reposting, which is
                // how reset ends it.
                if (run != generation) {
                    return;
                }
                final T result = source.load();
                resultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the result side, because a reset may land between load
                        // and delivery.
                        if (run == generation && callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
                // Reposts this same runnable, so the loop goes on until the generation moves past
                // it.
                workHandler.postDelayed(this, INTERVAL_MS);
            }
        }, delayMs);
    }

    public void startDelayed(long delayMs) {
        schedule(delayMs);
    }

    /** Ends the running poll; a later schedule starts a new one. */
    public void reset() {
        generation++;
    }

    /** Ends polling for good. */
    public void stop() {
        // stopped blocks every later schedule call, and the reset ends the loop that is running
        // now.
        stopped = true;
        reset();
    }
}
