/*
 * Stand-in for com.github.shadowsocks.proxy.RelayAttempt (a proxy server reached through the
 * first generation's relay servers, which can't be had): start() answers on the main thread
 * with error 3 (the channel), so it never connects and has no tunnel or addresses to give.
 */
package com.github.shadowsocks.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.shadowsocks.transport.ProxyTransport;
import com.tunnel.core.Tunnel;

import java.util.concurrent.ExecutorService;

import kotlin.jvm.functions.Function0;

public class RelayAttempt extends ProxyAttempt {
    private final ProxySession.RelayCandidate candidate;
    private final AttemptListener listener;
    private boolean cancelled;

    public RelayAttempt(Context context, String token, long sessionId, ProxySession.RelayCandidate candidate,
                        String service, ProxyTransport transport, ProxyControl control,
                        Function0<long[]> statsProvider, AttemptListener listener, ExecutorService executor) {
        this.candidate = candidate;
        this.listener = listener;
    }

    @Override
    public void start() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cancelled) listener.onError(3, "no relay for " + candidate.getId());
        });
    }

    @Override
    public void cancel(boolean disconnect) {
        cancelled = true;
    }

    @Override
    public String getTag() {
        return "relay";
    }

    public Tunnel getTunnel() {
        return null;
    }

    public String getLocalHostAddress() {
        return null;
    }

    public String getLocalWebAddress() {
        return null;
    }

    public String getTunnelWebAddress() {
        return null;
    }
}
