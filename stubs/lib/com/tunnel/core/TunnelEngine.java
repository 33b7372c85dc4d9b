/*
 * Stand-in for com.tunnel.core.TunnelEngine, the tunnel library the first VPN generation's relay
 * attempts run on (no registry serves it): init() takes the context it works in.
 */
package com.tunnel.core;

import android.content.Context;

public final class TunnelEngine {
    static volatile Context context;

    private TunnelEngine() {
    }

    public static void init(Context context) {
        TunnelEngine.context = context.getApplicationContext();
    }
}
