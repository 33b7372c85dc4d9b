/*
 * Configures a VpnService.Builder with fixed addresses, default routes and one DNS server, applies
 * the per-app filter of the current connect request, and wraps the established descriptor in a
 * TunConfig. The list of kept-out packages is built alongside, so the engine is told the same set
 * that was given to the builder.
 */
package com.github.ss.vpn.tun;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.github.ss.ServiceContext;
import com.github.ss.ShadowsocksConnection;
import com.github.ss.model.ServerProfile;
import com.github.ss.vpn.tun.config.TunConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tunnel through the VpnService: the fixed addresses the engine is told (26.26.26.1,
 * fdfe:dcba:9876::1, MTU 1500, DNS 26.26.26.2), all traffic routed in, this app and the apps the
 * connect's filter excludes kept out (or only the apps it names let in).
 */
public final class TunBuilder {
    private TunBuilder() {
    }

    /** Throws IllegalStateException when there is no VpnService or the system refuses the tunnel (no consent). */
    public static TunConfig establish(VpnService vpn, ServerProfile profile) {
        if (vpn == null) throw new IllegalStateException("no VpnService");
        VpnService.Builder builder = vpn.new Builder();
        // The session label is the profile's server, or the package name when there is no profile
        // or no server.
        builder.setSession(profile != null && profile.server != null ? profile.server : vpn.getPackageName());
        builder.setMtu(1500);
        builder.addAddress("26.26.26.1", 24);
        builder.addAddress("fdfe:dcba:9876::1", 126);
        builder.addRoute("0.0.0.0", 0);
        builder.addRoute("::", 0);
        builder.addDnsServer("26.26.26.2");
        List<String> kept = new ArrayList<>();
        // The app filter comes from the request held by ServiceContext, not from the profile
        // argument; missing params mean no filter.
        ShadowsocksConnection.ConnectParams params =
                ServiceContext.instance().controller.request.toBundle().getParcelable("params");
        ShadowsocksConnection.ConnectParams.ProxyAppFilter filter = params == null ? null : params.getProxyAppFilter();
        try {
            // Include mode: only the named apps go through the tunnel, and kept stays empty.
            if (filter != null && !filter.exclude) {
                for (String pkg : filter.packages) builder.addAllowedApplication(pkg);
            } else {
                // Exclude mode, or no filter at all: this app is always kept out first, so kept
                // starts with its own package.
                builder.addDisallowedApplication(vpn.getPackageName());
                kept.add(vpn.getPackageName());
                if (filter != null) {
                    for (String pkg : filter.packages) {
                        // A listed package that is no longer installed is skipped on its own, and
                        // the rest of the list still applies.
                        try {
                            builder.addDisallowedApplication(pkg);
                            kept.add(pkg);
                        } catch (PackageManager.NameNotFoundException ignored) {
                            // uninstalled since it was kept out
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // this app is installed
        }
        ParcelFileDescriptor fd = builder.establish();
        // establish gives null when the app has not been granted VPN consent.
        if (fd == null) throw new IllegalStateException("VPN not prepared");
        TunConfig config = new TunConfig();
        config.fd = fd;
        config.retcode = fd.getFd();
        config.ipv4Dns = "26.26.26.2";
        // Example: an exclude filter naming two installed apps gives this package followed by
        // both, joined with commas.
        config.apps = TextUtils.join(",", kept);
        return config;
    }
}
