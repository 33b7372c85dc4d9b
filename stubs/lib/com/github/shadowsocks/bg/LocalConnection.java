/*
 * Stand-in for com.github.shadowsocks.bg.LocalConnection (mode 1: the local SOCKS proxy
 * process, not to be had); see BaseConnection.
 */
package com.github.shadowsocks.bg;

import com.github.shadowsocks.ErrorReporter;

public class LocalConnection extends BaseConnection {
    public LocalConnection(ErrorReporter logger) {
        super(logger);
    }
}
