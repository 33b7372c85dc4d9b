/*
 * Outside code: binds the natives of cc.evrofen.sdk.Monitor to the stand-in for the native library
 * libsfox_sdk_android: a monitor gets, from tickEngine, the events of the types it subscribed,
 * until destory.
 */
package stubs.engine;

import cc.evrofen.sdk.Monitor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "cc.evrofen.sdk.Monitor", isInAndroidSdk = false)
public class ShadowMonitor {
    @Implementation
    public long create(long eng, Monitor.Callback callback) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e == null || callback == null) return 0L;
        long h = SfoxEngine.newHandle();
        e.monitors.put(h, new SfoxEngine.Mon(callback));
        return h;
    }

    @Implementation
    public int subscrib(long eng, long monitor, int type) {
        SfoxEngine e = SfoxEngine.of(eng);
        SfoxEngine.Mon m = e == null ? null : e.monitors.get(monitor);
        if (m == null || type < 0 || type >= cc.evrofen.sdk.Event.Type.values().length) return -1;
        m.types.add(type);
        return 0;
    }

    @Implementation
    public void destory(long eng, long monitor) {
        SfoxEngine e = SfoxEngine.of(eng);
        if (e != null) e.monitors.remove(monitor);
    }
}
