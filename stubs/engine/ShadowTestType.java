/*
 * Outside code: binds the native of cc.evrofen.sdk.TestType to the stand-in for the native library
 * libsfox_sdk_android: a test type is kept under its name; Sdk.scheduleExternalTest makes cases of
 * it through its @Keep createCase/execCase.
 */
package stubs.engine;

import cc.evrofen.sdk.TestType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "cc.evrofen.sdk.TestType", isInAndroidSdk = false)
public class ShadowTestType {
    @RealObject
    private TestType type;

    @Implementation
    public long createTestType(long eng, String name) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e == null || name == null) return 0L;
        e.testTypes.put(name, type);
        return SfoxEngine.newHandle();
    }
}
