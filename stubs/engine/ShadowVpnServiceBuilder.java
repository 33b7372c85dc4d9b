/*
 * Outside code: stand-in for the device side of android.net.VpnService.Builder (Robolectric's
 * ShadowVpnService only offers prepare()/setPrepareResult). The builder records the configuration
 * and establish() hands out one end of a TunDevice (a pipe) instead of a kernel tun interface, or
 * null while a run makes the system refuse it (StandIn.refuseTunnel).
 */
package stubs.engine;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    @RealObject
    private VpnService.Builder real;
    private final TunDevice tun = new TunDevice();

    @Implementation
    public VpnService.Builder setSession(String session) {
        tun.session = session;
        return real;
    }

    @Implementation
    public VpnService.Builder setMtu(int mtu) {
        tun.mtu = mtu;
        return real;
    }

    @Implementation
    public VpnService.Builder addAddress(String address, int prefixLength) {
        tun.addresses.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    public VpnService.Builder addRoute(String address, int prefixLength) {
        tun.routes.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    public VpnService.Builder addDnsServer(String address) {
        tun.dnsServers.add(address);
        return real;
    }

    @Implementation
    public VpnService.Builder addDisallowedApplication(String packageName) {
        // Any package name is accepted here; Android throws NameNotFoundException for a package
        // that is not installed.
        tun.disallowed.add(packageName);
        return real;
    }

    @Implementation
    public ParcelFileDescriptor establish() {
        // Gives null only while TunDevice.refused is set; Android also gives null for an app that
        // is not prepared, which this stub never checks.
        if (TunDevice.refused) return null;
        try {
            return tun.open();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
