/*
 * Holds one process-wide set of mutable settings reached through getInstance. Its fields start at
 * 0, null and false until written, and nothing here guards access from more than one thread.
 */
package com.github.shadowsocks;

/**
 * The settings the connection reads when it starts (ShadowsocksService copies them from each
 * applied Profile): mode (0 VPN, 1 local proxy, 2 redirect), route, remote DNS, per-app proxy.
 */
public final class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    public int mode;
    public String route;
    public String remoteDns;
    public boolean proxyApps;

    public static AppSettings getInstance() {
        return INSTANCE;
    }
}
