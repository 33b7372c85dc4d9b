/*
 * Stand-in for com.github.shadowsocks.proxy.DirectAttempt, which reached a proxy server directly
 * (its handshake can't be had). It opens a TCP connection to the candidate's address (the
 * session's `server` setting, this machine) on the executor and answers on the main thread:
 * connected, with that host and port as the result, or error 3 (the channel) with the reason.
 * cancel() closes the connection.
 */
package com.github.shadowsocks.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.shadowsocks.transport.ProxyTransport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import kotlin.jvm.functions.Function0;

public class DirectAttempt extends ProxyAttempt {
    public final InetSocketAddress target;
    private final AttemptListener listener;
    private final ExecutorService executor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Socket socket = new Socket();
    private volatile boolean cancelled;

    public DirectAttempt(Context context, String token, String service, long sessionId,
                         ProxySession.DirectCandidate candidate, ProxyTransport transport, ProxyControl control,
                         Function0<long[]> statsProvider, AttemptListener listener, ExecutorService executor) {
        this.target = candidate.address;
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public void start() {
        executor.execute(() -> {
            try {
                socket.connect(target, 3000);
                AttemptResult result = new AttemptResult();
                result.host = target.getHostString();
                result.port = target.getPort();
                handler.post(() -> {
                    if (!cancelled) listener.onConnected(this, result);
                });
            } catch (IOException e) {
                handler.post(() -> {
                    if (!cancelled) listener.onError(3, String.valueOf(e.getMessage()));
                });
            }
        });
    }

    @Override
    public void cancel(boolean disconnect) {
        cancelled = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    @Override
    public String getTag() {
        return "direct";
    }
}
