/*
 * Stand-in for com.github.shadowsocks.bg.VpnConnection (mode 0), whose tun2socks and local
 * shadowsocks processes can't be had. It does the Android part for real: builds the tunnel through
 * the service's VpnService.Builder (under Robolectric the engine stand-in's builder hands out a
 * pipe) with the tun constants the later generations use, the own app left outside it, then runs
 * as BaseConnection does; stop() closes the tunnel. Nothing reads or writes the tunnel.
 */
package com.github.shadowsocks.bg;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.github.shadowsocks.ConnectionProfile;
import com.github.shadowsocks.ErrorReporter;

import java.io.IOException;

public class VpnConnection extends BaseConnection {
    private final VpnService service;
    private ParcelFileDescriptor tun;

    public VpnConnection(VpnService service, ErrorReporter logger) {
        super(logger);
        this.service = service;
    }

    @Override
    public void connect(ConnectionProfile profile, ConnectionListener listener) throws Exception {
        VpnService.Builder builder = service.new Builder()
                .setSession(profile.host)
                .setMtu(1500)
                .addAddress("26.26.26.1", 24)
                .addRoute("0.0.0.0", 0)
                .addDnsServer("26.26.26.2");
        builder.addDisallowedApplication(service.getPackageName());
        tun = builder.establish();
        if (tun == null) {
            throw new NullConnectionException("Failed to establish the VPN.");
        }
        super.connect(profile, listener);
    }

    @Override
    public void stop() {
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException ignored) {
                // already closed
            }
            tun = null;
        }
        super.stop();
    }
}
