/*
 * Stand-in for the first VPN generation's connection interface (com.github.shadowsocks.bg, its
 * local shadowsocks process in VPN, local-proxy or redirect mode), whose code can't be had: what
 * ShadowsocksService calls on it, and the listener it gives (state 2 = running).
 */
package com.github.shadowsocks.bg;

import com.github.shadowsocks.ConnectionProfile;

public interface ConnectionManager {
    interface ConnectionListener {
        void onStateChanged(int state);
    }

    void connect(ConnectionProfile profile, ConnectionListener listener) throws Exception;

    void stop();
}
