/*
 * Outside code: binds the native of com.github.ss.DnsRetriever to the stand-in for the older
 * native library libsfox_consol (ShadowEngineConnection). EngineConnection installs it before it
 * starts its engine thread; the stand-in counts the engine as starting until that thread runs it.
 */
package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.github.ss.DnsRetriever", isInAndroidSdk = false)
public class ShadowSsDnsRetriever {
    @Implementation
    public void install() {
        ShadowEngineConnection.starting.incrementAndGet();
    }
}
