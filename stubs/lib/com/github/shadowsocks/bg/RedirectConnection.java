/*
 * Stand-in for com.github.shadowsocks.bg.RedirectConnection (mode 2: the transparent redirect
 * process, not to be had); see BaseConnection.
 */
package com.github.shadowsocks.bg;

import com.github.shadowsocks.ErrorReporter;

public class RedirectConnection extends BaseConnection {
    public RedirectConnection(ErrorReporter logger) {
        super(logger);
    }
}
