/*
 * Stand-in for com.github.shadowsocks.bg.BaseConnection (the first generation's local
 * shadowsocks process, not to be had): connect() keeps the profile it runs and tells the
 * listener it is running (state 2); stop() ends the run. It carries no traffic.
 */
package com.github.shadowsocks.bg;

import com.github.shadowsocks.ConnectionProfile;
import com.github.shadowsocks.ErrorReporter;

public abstract class BaseConnection implements ConnectionManager {
    /** No connection for the settings asked for (e.g. an unknown mode). */
    public static class NullConnectionException extends RuntimeException {
        public NullConnectionException(String message) {
            super(message);
        }
    }

    protected final ErrorReporter logger;
    /** The profile of the current run, null when stopped. */
    public ConnectionProfile running;

    protected BaseConnection(ErrorReporter logger) {
        this.logger = logger;
    }

    @Override
    public void connect(ConnectionProfile profile, ConnectionListener listener) throws Exception {
        running = profile;
        listener.onStateChanged(2);
    }

    @Override
    public void stop() {
        running = null;
    }
}
