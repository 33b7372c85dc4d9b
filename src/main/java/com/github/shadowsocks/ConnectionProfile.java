/*
 * A plain mutable holder with no logic or checks: its strings start null and remotePort starts at
 * 0 until a caller sets them.
 */
package com.github.shadowsocks;

/**
 * The local proxy's settings for one connection, filled in by ShadowsocksService when an attempt
 * has connected (server host and port, cipher method and password, plugin options, route, key)
 * and handed to the connection (bg.ConnectionManager.connect).
 */
public class ConnectionProfile {
    public String host;
    public int remotePort;
    public String method;
    public String password;
    public String pluginOptions;
    public String route;
    public String key;
}
