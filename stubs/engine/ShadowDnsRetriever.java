/*
 * Outside code: binds the native of cc.evrofen.sdk.DnsRetriever to the stand-in for the native
 * library libsfox_sdk_android: install() hands the retriever to the engine made next, which reads
 * its @Keep getDns() when the VPN client selects a server.
 */
package stubs.engine;

import cc.evrofen.sdk.DnsRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "cc.evrofen.sdk.DnsRetriever", isInAndroidSdk = false)
public class ShadowDnsRetriever {
    @RealObject
    private DnsRetriever retriever;

    @Implementation
    public void install() {
        SfoxEngine.pendingDns = retriever;
    }
}
