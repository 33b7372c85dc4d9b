/*
 * Outside code: binds the native of cc.evrofen.sdk.EngineSub to the stand-in for the native
 * library libsfox_sdk_android (SfoxEngine): destory ends a subscription.
 */
package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "cc.evrofen.sdk.EngineSub", isInAndroidSdk = false)
public class ShadowEngineSub {
    @Implementation
    public void destory(long eng, long subId) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e != null) e.subs.remove(subId);
    }
}
