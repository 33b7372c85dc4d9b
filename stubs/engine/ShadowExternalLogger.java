/*
 * Outside code: binds the native of cc.evrofen.sdk.ExternalLogger to the stand-in for the native
 * library libsfox_sdk_android: the logger is kept and the engine reports events, the user id,
 * server requests and named traces through its @Keep methods, from tickEngine.
 */
package stubs.engine;

import cc.evrofen.sdk.ExternalLogger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "cc.evrofen.sdk.ExternalLogger", isInAndroidSdk = false)
public class ShadowExternalLogger {
    @RealObject
    private ExternalLogger logger;

    @Implementation
    public long createLogger(long eng, String name) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e == null) return 0L;
        e.loggers.add(logger);
        return SfoxEngine.newHandle();
    }
}
