/*
 * Stand-in for com.github.shadowsocks.proxy.SocketProxyControl, the first generation's session
 * with its signalling server (registration, candidates, session reports), which can't be had.
 * It keeps the registration it is given, answers on the main thread as the server's messages
 * came in, and offers one candidate: the proxy server at `server`, a setting that points at
 * this machine (localhost). start() offers it again; stop() ends the session (onUnregistered).
 * There is no server to take session reports, so reportSession delivers nothing (false) and the
 * reports stay unread. It has no socket of its own to protect.
 */
package com.github.shadowsocks.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.shadowsocks.transport.ProxyTransport;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

public class SocketProxyControl implements ProxySession, ProxyControl, ProxyTransport {
    /** The proxy server offered as a direct candidate. */
    public static volatile InetSocketAddress server = new InetSocketAddress(InetAddress.getLoopbackAddress(), 8388);
    /** The session registered last, for a run to look at. */
    public static volatile SocketProxyControl last;

    public Socket socket;
    public volatile Registration registration;
    private final SessionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;

    public SocketProxyControl(Context context, SessionListener listener, ExecutorService executor) {
        this.listener = listener;
    }

    @Override
    public void register(Registration registration) {
        this.registration = registration;
        last = this;
        handler.post(() -> {
            listener.onRegistered(this);
            offer();
        });
    }

    @Override
    public void start(String token, String slots, String region, String plan) {
        handler.post(this::offer);
    }

    private void offer() {
        if (!stopped) {
            listener.onCandidatesAdded(null,
                    Collections.singletonList(new DirectCandidate(server)), null);
        }
    }

    @Override
    public void stop(String reason) {
        if (stopped) return;
        stopped = true;
        handler.post(listener::onUnregistered);
    }

    @Override
    public boolean reportSession(String report) {
        return false;
    }
}
