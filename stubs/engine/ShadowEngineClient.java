/*
 * Outside code: binds the native of cc.evrofen.sdk.EngineClient to the stand-in for the native
 * library libsfox_sdk_android: the VPN client's state as an EngineClient.State ordinal (VpnClient).
 */
package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "cc.evrofen.sdk.EngineClient", isInAndroidSdk = false)
public class ShadowEngineClient {
    @Implementation
    public int getState(long eng, long client) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null || client != e.clientH ? 0 : e.client.state;
    }
}
