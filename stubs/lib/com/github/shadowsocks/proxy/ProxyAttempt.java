/*
 * Stand-in for com.github.shadowsocks.proxy.ProxyAttempt (one attempt of the first generation to
 * reach a proxy server through a candidate, not to be had): start, cancel, its tag, its listener
 * and the result it connects with.
 */
package com.github.shadowsocks.proxy;

public abstract class ProxyAttempt {
    public interface AttemptListener {
        void onFailed();

        void onError(int errno, String error);

        void onClosed(ProxyAttempt attempt);

        void onConnected(ProxyAttempt attempt, AttemptResult result);
    }

    /** An attempt that can drop candidates the session withdraws. */
    public interface AttemptFailureListener {
        void removeCandidate(String id);

        void removeCandidate(String id, String reason);
    }

    /** The server the local proxy connects to, and how. */
    public static class AttemptResult {
        public String host;
        public int port;
        public String method;
        public String password;
        public String providers;
        public String userId;
    }

    public abstract void start();

    public abstract void cancel(boolean disconnect);

    public abstract String getTag();
}
