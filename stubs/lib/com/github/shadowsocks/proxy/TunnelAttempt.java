/*
 * Stand-in for com.github.shadowsocks.proxy.TunnelAttempt (a proxy server reached through the
 * first generation's tunnel servers, which can't be had): start() answers on the main thread
 * with error 3 (the channel), so it never connects and has no tunnel address to give.
 */
package com.github.shadowsocks.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;

public class TunnelAttempt extends ProxyAttempt {
    private final ProxySession.TunnelCandidate candidate;
    private final AttemptListener listener;
    private boolean cancelled;

    public TunnelAttempt(Context context, String token, long sessionId, ProxySession.TunnelCandidate candidate,
                         ProxyControl control, Function0<long[]> statsProvider, AttemptListener listener) {
        this.candidate = candidate;
        this.listener = listener;
    }

    @Override
    public void start() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cancelled) listener.onError(3, "no tunnel " + candidate.tunnelId);
        });
    }

    @Override
    public void cancel(boolean disconnect) {
        cancelled = true;
    }

    @Override
    public String getTag() {
        return "tunnel";
    }

    public String getTunnelAddress() {
        return null;
    }
}
