/*
 * Outside code: binds the native of cc.evrofen.sdk.TestCase to the stand-in for the native library
 * libsfox_sdk_android: a case's result is recorded (StandIn.testResults) and reported to loggers.
 */
package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "cc.evrofen.sdk.TestCase", isInAndroidSdk = false)
public class ShadowTestCase {
    @Implementation
    public void success(long eng, long testCase, String result) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e != null) e.testSuccess(testCase, result);
    }
}
