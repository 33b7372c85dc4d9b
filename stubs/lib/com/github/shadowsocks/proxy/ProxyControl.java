/*
 * Stand-in for com.github.shadowsocks.proxy.ProxyControl (requests to the first generation's
 * signalling server, not to be had): ask for candidates again, upload a session report.
 */
package com.github.shadowsocks.proxy;

public interface ProxyControl {
    void start(String token, String slots, String region, String plan);

    /** True when the report was delivered. */
    boolean reportSession(String report);
}
