/*
 * Outside code: binds the natives of cc.evrofen.sdk.AppInfo to the stand-in for the native library
 * libsfox_sdk_android: the package, version and app name the engine was created with.
 */
package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "cc.evrofen.sdk.AppInfo", isInAndroidSdk = false)
public class ShadowAppInfo {
    @Implementation
    public String getPackage(long eng) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null ? null : e.packageName;
    }

    @Implementation
    public String getVersion(long eng) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null ? null : e.versionName;
    }

    @Implementation
    public String getLabel(long eng) {
        SfoxEngine e = SfoxEngine.of(eng);
        return e == null ? null : e.appName;
    }
}
