/*
 * Stand-in for com.github.shadowsocks.proxy.list.ListAttempt (the relay candidates of a
 * ListCandidate tried in turn through the first generation's relay servers, which can't be had).
 * Withdrawn candidates leave its list; start() answers on the main thread with error 3 (the
 * channel), so it never connects.
 */
package com.github.shadowsocks.proxy.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.shadowsocks.proxy.ProxyAttempt;
import com.github.shadowsocks.proxy.ProxyControl;
import com.github.shadowsocks.proxy.ProxySession;
import com.github.shadowsocks.stats.StatsTracker;
import com.github.shadowsocks.transport.ProxyTransport;

import java.util.List;
import java.util.concurrent.ExecutorService;

import kotlin.jvm.functions.Function0;

public class ListAttempt extends ProxyAttempt implements ProxyAttempt.AttemptFailureListener {
    private final List<ProxySession.RelayCandidate> relays;
    private final AttemptListener listener;
    private boolean cancelled;

    public ListAttempt(Context context, String token, String service, ProxyTransport transport, ProxyControl control,
                       StatsTracker stats, Function0<long[]> statsProvider, ListCandidate candidate,
                       AttemptListener listener, ExecutorService executor) {
        this.relays = candidate.relays;
        this.listener = listener;
    }

    @Override
    public void start() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cancelled) listener.onError(3, "no relay for " + relays.size() + " candidates");
        });
    }

    @Override
    public void cancel(boolean disconnect) {
        cancelled = true;
    }

    @Override
    public String getTag() {
        return "list";
    }

    @Override
    public void removeCandidate(String id) {
        removeCandidate(id, null);
    }

    @Override
    public void removeCandidate(String id, String reason) {
        for (int i = relays.size() - 1; i >= 0; i--) {
            if (relays.get(i).getId().equals(id)) relays.remove(i);
        }
    }
}
