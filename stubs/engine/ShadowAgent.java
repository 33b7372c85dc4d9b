/*
 * Outside code: binds the natives of cc.evrofen.sdk.Agent (the SDK's VPN device side) to the
 * stand-in for the native library libsfox_sdk_android. The Agent object is kept so the engine can
 * call its @Keep startDeviceEnable/startDeviceDisable/runJobs from tickEngine; the device answers
 * with setDeviceEnableComplete/setDeviceDisableComplete. cancelAgent and setMedia stay unbound.
 */
package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "cc.evrofen.sdk.Agent", isInAndroidSdk = false)
public class ShadowAgent {
    @RealObject
    private Object agent;

    private static SfoxEngine engineOf(long h) {
        return SfoxEngine.ofAgent(h);
    }

    @Implementation
    public long createAgent(boolean debug, String controlPath, String dataPath, String dnsServer, String appName,
                            String appChannel, String packageName, String versionName, String deviceId, String deviceVersion,
                            boolean useTcp, int pollInterval, int retryLimit, Object assetMgr) {
        long h = SfoxEngine.newHandle();
        SfoxEngine.AGENTS.put(h, agent);
        SfoxEngine.pendingAgent = agent;
        return h;
    }

    /** Asks the engine to run the Agent's job queue (runJobs) on its next tick. */
    @Implementation
    public void tickJobs(long h) {
        SfoxEngine e = engineOf(h);
        if (e != null) e.later(((cc.evrofen.sdk.Agent) agent)::runJobs);
    }

    @Implementation
    public void setDeviceEnableComplete(long h, int fd, int mtu, String ipv4, String mask, String ipv6, String dnsV4, String dnsV6) {
        SfoxEngine e = engineOf(h);
        if (e != null) e.client.deviceEnableComplete(fd, mtu, ipv4);
    }

    @Implementation
    public void setDeviceDisableComplete(long h) {
        SfoxEngine e = engineOf(h);
        if (e != null) e.client.deviceDisableComplete();
    }
}
